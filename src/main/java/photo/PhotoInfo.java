/*
 * Holds one chosen photo's file path, fixed at construction with no setter.
 */
package photo;

import java.io.Serializable;

/**
 * 选择的照片：图片文件路径
 */
public class PhotoInfo implements Serializable {
    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
