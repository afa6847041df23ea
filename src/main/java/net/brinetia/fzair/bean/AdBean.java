/*
 * Holds the launch-screen ad payload: a success flag, a version string and a list of picture
 * items, each with a type and an optional remark giving a title and link.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 封装启动页广告内容Bean
 *
 */
public class AdBean implements Serializable {
    /**
     * 是否获取成功，true:有广告图片广告内容，false:获取失败
     */
    public boolean success = false;
    public List<PicItem> picItems;
    public String version;

    /**
     * 启动页广告图片内容，包括：图片地址，对应类型，对应的Remark
     */
    public static class PicItem {
        public String url;
        public String type;
        public Remark remark;
    }

    /**
     * 广告对应的标题以及链接地址
     */
    public static class Remark {
        public String title;
        public String url;
    }

}
