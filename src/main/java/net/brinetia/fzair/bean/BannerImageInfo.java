/*
 * Holds one carousel banner: image URL, a type, and the title and page URL used when it is tapped.
 */
package net.brinetia.fzair.bean;

/**
 * 轮播图：图片地址、类型、点击打开的网页标题与地址
 */
public class BannerImageInfo {

    private String url;
    private String type;
    private String title;
    private String remarkUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * MyViewPagerAdapter opens a web page on tap only when this is non-empty.
     */
    public String getRemarkUrl() {
        return remarkUrl;
    }

    public void setRemarkUrl(String remarkUrl) {
        this.remarkUrl = remarkUrl;
    }
}
