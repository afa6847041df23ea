package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 值机/行李托运页面获取乘机人信息Bean
 *
 */
public class CheckInBean implements Serializable {
    // 是否成功获取到航班信息
    public boolean success;
    // 航班相关信息
    public CheckinFormInfo result;
}
