/*
 * Pop-up notice response whose result reuses the banner's TextNoticeInfo shape.
 */
package net.brinetia.fzair.bean;

/**
 * 首页弹窗通知信息
 */
public class DialogTipBean extends BaseBean {

    public BannerBean.TextNoticeInfo result;
}
