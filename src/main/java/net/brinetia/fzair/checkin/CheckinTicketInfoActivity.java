/*
 * Lists the segments of an order that can still be checked in. The user picks one passenger and
 * accepts the terms, then the passenger's seat map is requested. initViews reads orderId, binds
 * the views and posts OrderAction_retrieveOrder. Both requests reply to the single onSuccess,
 * which uses requestType to tell them apart. The retrieved order is reshaped in place:
 * flight-change segments are appended, passengers whose ticket is not OPEN_FOR_USE are removed,
 * empty segments are dropped, and an accompanying passenger is inserted. A SUCCESS seat-map reply
 * that has seats opens CheckinSelectSeatActivity with the CheckInBean and the contact mobile.
 */
package net.brinetia.fzair.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomLinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.RefundPassengerAdapter;
import net.brinetia.fzair.adapter.SegmentAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.CheckInBean;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.bean.OrderDetailBean.ChangeSegmentSet;
import net.brinetia.fzair.bean.OrderDetailBean.FltChangeSets;
import net.brinetia.fzair.bean.OrderDetailBean.PassengerSet;
import net.brinetia.fzair.bean.OrderDetailBean.SegmentSet;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 值机查看机票界面
 */
public class CheckinTicketInfoActivity extends BaseHasTopActivity {

	// 是否同意办理值机条款
	private boolean agreed = false;
	// 航段信息布局
	private LinearLayout segmentLayout, hintLayout;
	// 航段信息的listView
	private CustomLinearLayout segmentListView;
	// 是否同意办理值机前打钩打×的图片
	private ImageView agreeCheckBox;
	private RelativeLayout loadingLayout;
	// 联系人布局
	private RelativeLayout contactLayout;

	// 联系人信息布局
	private LinearLayout contactInfoLayout;

	// 箭头
	private ImageView contactArrow;

	/**
	 * Bound in showContact, not bindViews, so they exist only after an order with at least one
	 * segment has loaded.
	 */
	private TextView contactNameText, contactPhoneText;
	// 选择的乘机人列表
	private List<PassengerSet> selectedPassengers = new ArrayList<PassengerSet>();

	// 值机条款
	private TextView protocolText;
	private Button confirmButton;

	private SegmentAdapter segmentAdapter;

	/**
	 * Static and set in showContact, so the values outlive this activity instance and are visible
	 * to other classes.
	 */
	public static String contactName, contactMobile;

	private static final int REQUEST_RETRIEVE_ORDER = 1;
	private static final int REQUEST_CHECKIN = 2;

	/**
	 * Holds the kind of the most recent request; onSuccess parses every reply as this kind.
	 */
	private int requestType;

	/**
	 * The same list object as orderDetail.result.segmentSets, so changes made through either one
	 * are seen by the other.
	 */
	private List<SegmentSet> segmentSets;

	private String orderId;
	private OrderDetailBean orderDetail;

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.checkin_choose, -1, false);
		return R.layout.activity_checkin_ticket_info;
	}

	@Override
	protected void initViews() {
		// orderId must be read before retrieveOrder posts it, and the views must be bound before
		// the reply arrives and onSuccess changes their visibility.
		loadIntentData();
		bindViews();
		retrieveOrder();
	}

	private void bindViews() {
		segmentLayout = (LinearLayout) findViewById(R.id.lt_segment);
		hintLayout = (LinearLayout) findViewById(R.id.lt_hint);
		agreeCheckBox = (ImageView) findViewById(R.id.img_agree);
		segmentListView = (CustomLinearLayout) findViewById(R.id.lv_segment);
		protocolText = (TextView) findViewById(R.id.tv_protocol);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		protocolText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		agreeCheckBox.setOnClickListener(clickListener);
	}

	private void loadIntentData() {
		orderId = getIntent().getStringExtra("orderId");
	}

	private void retrieveOrder() {
		requestType = REQUEST_RETRIEVE_ORDER;
		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "orderId", orderId);
		JsonUtil.putBoolean(json, "isUniOrder", true);
		getHttpClient().post(this, "OrderAction_retrieveOrder", json);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only changes the flag and the backgrounds. The confirm button stays clickable either
			// way, and submitCheckin checks agreed.
			case R.id.img_agree:// 改变值机条款的选择状态
				if (!agreed) {
					agreed = true;
					agreeCheckBox.setBackgroundResource(R.drawable.icon_sel_yes);
					confirmButton.setBackgroundResource(R.drawable.bg_btn_red_stroke_selector);
				} else {
					agreed = false;
					agreeCheckBox.setBackgroundResource(R.drawable.icon_no_check);
					confirmButton.setBackgroundResource(R.drawable.bg_solid_corner_gray);
				}
				break;
			case R.id.tv_protocol:// 点击查看值机条款
				startActivity(new Intent(CheckinTicketInfoActivity.this, CheckinProtocolActivity.class));
				break;
			case R.id.bt_confirm:// 点击确认
				submitCheckin();
				break;
			// This listener is attached to rlt_contact only in showContact, so contactInfoLayout
			// and contactArrow are already bound when this case runs.
			case R.id.rlt_contact:// 联系人
				if (contactInfoLayout.getVisibility() == View.VISIBLE) {
					contactArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
					contactInfoLayout.setVisibility(View.GONE);
				} else {
					contactArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
					contactInfoLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		if (JsonUtil.getString(json, "success").equals("true")) {
			if (requestType == REQUEST_RETRIEVE_ORDER) {
				JsonHelper<OrderDetailBean> parser = new JsonHelper<OrderDetailBean>();
				orderDetail = parser.parseJson(json.toString(), OrderDetailBean.class);
				// Merging runs before filtering so that passengers on changed flights face the
				// same ticket-status rule and the same empty-segment removal.
				mergeFltChangeSets();
				removeUncheckedPassengers();
				if (hasSegments()) {
					segmentLayout.setVisibility(View.VISIBLE);
					hintLayout.setVisibility(View.GONE);
					showSegments();
					showContact();
				} else {
					segmentLayout.setVisibility(View.GONE);
					hintLayout.setVisibility(View.VISIBLE);
				}
			} else if (requestType == REQUEST_CHECKIN) {
				JsonHelper<CheckInBean> parser = new JsonHelper<CheckInBean>();
				CheckInBean bean = parser.parseJson(json.toString(), CheckInBean.class);

				// A SUCCESS flag with no seat rows does nothing, and any other flag shows
				// no_checkin. Only a SUCCESS reply that has seats moves on to seat selection.
				if (bean != null && bean.result != null) {
					if (bean.result.flag.equals("SUCCESS")) {
						if (bean.result.seatInfos != null && bean.result.seatInfos.size() > 0) {
							Intent intent = new Intent(this, CheckinSelectSeatActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("checkin", bean);
							bundle.putString("phone", orderDetail.result.contactMobile);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						ToastUtil.show(this, R.string.no_checkin);
					}
				}
			}
		}
	}

	/**
	 * Each passenger is judged by the ticketStatus of its first segment entry. After a removal,
	 * j-- keeps the loop from skipping the element that shifted down. For example, with [open,
	 * used, used], j=1 removes the first used entry, the second used entry moves to index 1, and j
	 * goes to 0 then back to 1, so it is checked too. The second pass removes segments left with
	 * no passengers in the same way.
	 */
	private void removeUncheckedPassengers() {
		for (int i = 0; i < orderDetail.result.segmentSets.size(); i++) {
			for (int j = 0; j < orderDetail.result.segmentSets.get(i).passengerSets.size(); j++) {
				String status = orderDetail.result.segmentSets.get(i).passengerSets.get(j).passengerSegmentSet.get(0).status;
				if (!"OPEN_FOR_USE".equals(orderDetail.result.segmentSets.get(i).passengerSets.get(j).passengerSegmentSet
						.get(0).ticketStatus)) {
					orderDetail.result.segmentSets.get(i).passengerSets.remove(j);
					j--;
				}
			}
		}
		for (int i = 0; i < orderDetail.result.segmentSets.size(); i++) {
			if (orderDetail.result.segmentSets.get(i).passengerSets.size() == 0) {
				orderDetail.result.segmentSets.remove(i);
				i--;
			}
		}
	}

	/**
	 * Each flight-change set becomes one SegmentSet built from the first entry of its
	 * newSegmentList. These are appended after the order's own segments, so they appear last in
	 * the list.
	 */
	private void mergeFltChangeSets() {
		List<FltChangeSets> fltChangeSetsList = orderDetail.result.fltChangeSets;
		for (int i = 0; i < fltChangeSetsList.size(); i++) {
			SegmentSet segmentSet = new SegmentSet();
			ChangeSegmentSet changeSegmentSet = fltChangeSetsList.get(i).newSegmentList.get(0);
			for (int j = 0; j < changeSegmentSet.fltChangePassengers.size(); j++) {
				// Points passengerSegmentSet at the change segments, so later code that reads
				// passengerSegmentSet.get(0) works for these passengers too.
				changeSegmentSet.fltChangePassengers.get(j).passengerSegmentSet = changeSegmentSet.fltChangePassengers.get(j).fltChangePassengerSegments;
			}
			segmentSet.passengerSets = changeSegmentSet.fltChangePassengers;
			segmentSet.arrCityCN = changeSegmentSet.arrCityCN;
			segmentSet.arriveTime = changeSegmentSet.arrTime;
			segmentSet.departureTime = changeSegmentSet.depTime;
			segmentSet.depCityCN = changeSegmentSet.depCityCN;
			segmentSet.destinationCityCN = changeSegmentSet.arrName;
			segmentSet.originCityCN = changeSegmentSet.depName;
			segmentSet.flightNo = changeSegmentSet.flightNo;
			orderDetail.result.segmentSets.add(segmentSet);
		}
	}

	private boolean hasSegments() {
		return orderDetail.result.segmentSets.size() > 0;
	}

	/**
	 * 显示航段信息
	 */
	private void showSegments() {
		segmentSets = orderDetail.result.segmentSets;
		addAccompanyingPassengers();
		segmentAdapter = new SegmentAdapter(this, segmentSets);
		// Keeps selectedPassengers in step with the adapter's checkboxes; submitCheckin later
		// counts this list.
		segmentAdapter.setListener(new RefundPassengerAdapter.OnPassengerSelectListener() {

			@Override
			public void onPassengerUnchecked(PassengerSet passenger) {
				selectedPassengers.remove(passenger);
			}

			@Override
			public void onPassengerChecked(PassengerSet passenger) {
				selectedPassengers.add(passenger);
			}
		});
		segmentAdapter.setSelectable(true);
		segmentListView.setCustomAdapter(segmentAdapter);
	}

	/**
	 * Inserts only the first accompanying passenger of a segment's first passenger, at index 1.
	 * [A, B] with A accompanied by X becomes [A, X, B]. passengerSets.get(0) exists because
	 * removeUncheckedPassengers already dropped every empty segment.
	 */
	private void addAccompanyingPassengers() {
		for (int i = 0; i < segmentSets.size(); i++) {
			if (segmentSets.get(i).passengerSets.get(0).accompanyingPassengerSet.size() > 0) {
				segmentSets.get(i).passengerSets.add(1, segmentSets.get(i).passengerSets.get(0).accompanyingPassengerSet.get(0));
			}
		}
	}

	/**
	 * 显示联系人信息
	 */
	private void showContact() {
		// 获得订单中的联系人信息
		contactName = orderDetail.result.contactName;
		contactMobile = orderDetail.result.contactMobile;
		// 箭头
		contactArrow = (ImageView) findViewById(R.id.img_show_contact);
		// 联系人布局
		contactLayout = (RelativeLayout) findViewById(R.id.rlt_contact);
		// 联系人信息
		contactInfoLayout = (LinearLayout) findViewById(R.id.lt_contacts_info);
		contactNameText = (TextView) findViewById(R.id.tv_contact_name);
		contactPhoneText = (TextView) findViewById(R.id.tv_contact_phone);
		contactNameText.setText(orderDetail.result.contactName);
		contactPhoneText.setText(orderDetail.result.contactMobile);
		// 设置点击事件
		contactLayout.setOnClickListener(clickListener);
	}

	/**
	 * 确认值机
	 */
	private void submitCheckin() {
		// Checks run in order: exactly one passenger must be selected, then the terms must be
		// agreed to. Only then is the seat map requested.
		if (selectedPassengers.size() == 0) {
			ToastUtil.show(this, "请选择一个值机人", 500);
		} else if (selectedPassengers.size() > 1) {
			ToastUtil.show(this, "每次只能选择一个值机人", 500);
		} else if (!agreed) {
			ToastUtil.show(this, R.string.read_relative_rule);
		} else {
			requestSeatMap(selectedPassengers.get(0));
		}
	}

	/**
	 * The passenger is identified by ticket number, with idType "TN". The origin is the departure
	 * code of their first segment entry, and the phone is the order's contact mobile.
	 */
	private void requestSeatMap(PassengerSet passenger) {
		// Set before posting so that onSuccess takes the seat-map branch for this reply.
		requestType = REQUEST_CHECKIN;
		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "idType", "TN");
		JsonUtil.putString(json, "idNo", passenger.passengerSegmentSet.get(0).ticketNo);
		JsonUtil.putString(json, "orgCity", passenger.passengerSegmentSet.get(0).depCode);
		JsonUtil.putString(json, "phoneNo", orderDetail.result.contactMobile);
		getHttpClient().post(this, "CheckInAction_seatMap", json);
	}
}
