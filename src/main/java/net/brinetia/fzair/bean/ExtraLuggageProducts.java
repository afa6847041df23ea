package net.brinetia.fzair.bean;

import java.io.Serializable;

/**
 * 额外行李产品信息
 *
 */
public class ExtraLuggageProducts implements Serializable {
    // 乘客信息
    public ReserveParamBean.Passenger passenger;
    // 行李价格表Id
    public String productFareId;
    // 起飞机场三字码
    public String depCode;
    // 到达机场三字码
    public String arrCode;
    // 行李描述
    public String productType;
}
