package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 积分详情
 *
 */
public class IntegralDetailBean implements Serializable {
    // 积分名称
    public String name;
    // 积分
    public String point;
}
