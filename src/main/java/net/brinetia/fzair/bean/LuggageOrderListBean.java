package net.brinetia.fzair.bean;

import java.util.List;

/**
 * The list holds order detail entries, so each element carries the fields named above.
 */
public class LuggageOrderListBean extends BaseBean
{
	/**
	 * 行李订单流程管理
	 * fltHluggageApplyOrderId: 行李订单ID
	 * orderAllMoney:总价
	 * orderNo:
	 * apply_time:申请时间
	 * orderStatus:状态
	 */
	public List<LuggageOrderDetailBean.LuggageOrderDetail> result;
}
