// Stand-in for PhotoSelector's photo model: one picked image, by its file path.
package photo;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
