/*
 * Home-page banner response: besides the base success and error fields it carries picture banners
 * and text notices, and NoticeBean wraps a bare notice list with its own success flag and error
 * code.
 */
package net.brinetia.fzair.bean;

import java.io.Serializable;
import java.util.List;

/**
 *首页通知信息
 */
public class BannerBean extends BaseBean {

    public BannerResult result;

    public static class BannerResult {
        public long pictureInfosHashCode;
        /**
         * Starts as true on a new instance, so it stays true unless something sets it.
         */
        public boolean allAbnormalityChange = true;
        public List<PictureInfos> pictureInfos;

        public List<TextNoticeInfo> textNoticeInfos;
    }

    public static class NoticeBean implements Serializable {

        public String errorCode;
        public boolean success;
        public List<TextNoticeInfo> result;
    }

    public static class TextNoticeInfo implements Serializable {

        public String id;
        public String title;
        public String content;
        public String url;
        public String publishDate;
        public String publisher;
        public int popUpCount;
    }

    public static class PictureInfos {

        public String title;
        public String url;
        public String pic;
    }
}
