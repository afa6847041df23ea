/*
 * Response wrapping a list of luggage order details under result.
 */
package net.brinetia.fzair.bean;

import java.util.List;

/**
 * 行李订单列表
 */
public class BusinessOrderBean extends BaseBean {

    public List<LuggageOrderDetailBean.LuggageOrderDetail> result;


}
