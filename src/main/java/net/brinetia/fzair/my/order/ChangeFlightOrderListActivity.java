/*
 * Lists a flight order's change records and lets the user pick passengers of one changed segment,
 * then either search for rebooking flights or refund their tickets. The change sets arrive as a
 * serialized intent extra and feed OrderChangeAdapter, whose check callbacks fill
 * selectedPassengers. The refund and rebooking buttons set operationMode and make the list
 * selectable. Confirm then posts either a rebooking search or, once a reason is chosen and a
 * dialog confirmed, a refund. onSuccess branches on operationMode: a rebooking reply opens
 * ChangeFlightListActivity, and a refund success reloads the original order, whose reply replaces
 * the change sets and redraws the list.
 */
package net.brinetia.fzair.my.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.custom.CustomLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.OrderChangeAdapter;
import net.brinetia.fzair.adapter.RefundPassengerAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.bean.OrderDetailBean.ChangeSegmentSet;
import net.brinetia.fzair.bean.OrderDetailBean.FltChangeSets;
import net.brinetia.fzair.bean.OrderDetailBean.PassengerSet;
import net.brinetia.fzair.my.order.dialog.SelectRefundReasonDialog;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeFlightOrderListActivity extends BaseHasTopActivity implements SelectRefundReasonDialog.OnReasonSelectedListener{

	private Button refundButton, confirmButton, rebookingButton, cancelButton;
	private CustomLinearLayout changeOrderList;
	private OrderChangeAdapter changeOrderAdapter;
	/**
	 * operationMode holds one of the MODE_ constants below, or 0 before any button is pressed, and
	 * decides which branch of onSuccess handles the next response.
	 */
	private int operationMode, requestType;
	private static final int MODE_RETRIEVE = 1, MODE_REBOOKING = 2,
			MODE_REFUND = 3;
	private boolean isUniOrder;
	/**
	 * remark stays empty until a reason is chosen, and confirmRefund uses that to block the
	 * refund. refundType and remark are sent as they are in the refund request.
	 */
	private String refundType = "", remark = "",originOrderId;
	private List<FltChangeSets> changeSets = new ArrayList<FltChangeSets>();
	/**
	 * Passengers ticked in the list, in tick order. The first one's segment index picks the change
	 * set used for every request, and checkSelection requires all of them to share it.
	 */
	private List<PassengerSet> selectedPassengers = new ArrayList<PassengerSet>();
	private ScrollView scrollView;
	private LinearLayout detailLayout, actionLayout, emptyLayout;
	private RelativeLayout reasonLayout;
	private TextView reasonText;

	@Override
	protected int getLayoutResId() {
		// Sets the top bar title as a side effect before returning the layout id.
		setTopTitle(R.string.change_flight_record, -1, false);
		return R.layout.activity_change_flight_order_list;
	}

	@Override
	protected void initViews() {
		// Extras must be read first, because setupChangeList hands changeSets to the adapter.
		readIntentExtras();
		bindViews();
		setupChangeList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Button visibility is recomputed on every resume, so returning from another screen
		// reflects the current change sets.
		updateButtons();
	}

	private void bindViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		refundButton = (Button) findViewById(R.id.btn_refund);
		cancelButton = (Button) findViewById(R.id.bt_cancel);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		rebookingButton = (Button) findViewById(R.id.btn_rebooking);
		setupReasonView();
		refundButton.setOnClickListener(actionClickListener);
		cancelButton.setOnClickListener(actionClickListener);
		confirmButton.setOnClickListener(actionClickListener);
		rebookingButton.setOnClickListener(actionClickListener);
	}

	private void readIntentExtras() {
		// Replaces the field's initial empty list with the list passed by the caller. isUniOrder
		// falls back to true when the extra is absent.
		changeSets = (List<FltChangeSets>) getIntent().getSerializableExtra(
				"FltChangeSets");
		isUniOrder = getIntent().getBooleanExtra("isUniOrder", true);
		originOrderId = getIntent().getStringExtra("originOrderId");
	}


	private void setupChangeList() {
		changeOrderList = (CustomLinearLayout) findViewById(R.id.lv_change_order);
		changeOrderAdapter = new OrderChangeAdapter(this, changeSets);
		changeOrderAdapter.setListener(passengerSelectListener);
		changeOrderList.setCustomAdapter(changeOrderAdapter);
	}

	// Rebooking and refund stay available as soon as any passenger's ticket is still open for use.
	private void updateButtons() {
		// Only the first new segment of each change set, and each passenger's first passenger
		// segment, are checked. Example: if every checked ticket is not OPEN_FOR_USE, both buttons
		// end hidden. If the second set's first passenger is OPEN_FOR_USE, both become visible and
		// the method returns at once. With no change sets the loop never runs and visibility is
		// left as it was.
		for (int i = 0; i < changeSets.size(); i++) {
			for (int j = 0; j < changeSets.get(i).newSegmentList.get(0).fltChangePassengers
					.size(); j++) {
				String status = changeSets.get(i).newSegmentList.get(0).fltChangePassengers
						.get(j).fltChangePassengerSegments.get(0).status;
				
				if("OPEN_FOR_USE".equals(changeSets.get(i).newSegmentList.get(0).fltChangePassengers
						.get(j).fltChangePassengerSegments.get(0).ticketStatus)) {
					rebookingButton.setVisibility(View.VISIBLE);
					refundButton.setVisibility(View.VISIBLE);
					return;
				} else {
					rebookingButton.setVisibility(View.GONE);
					refundButton.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setupReasonView() {
		reasonLayout = (RelativeLayout) findViewById(R.id.rlt_refund_reason);
		reasonText = (TextView) findViewById(R.id.tv_reason);
		reasonLayout.setOnClickListener(reasonClickListener);
		// The reason row starts hidden and is only shown when the refund button is pressed.
		reasonLayout.setVisibility(View.GONE);
	}

	private void requestRebookSearch() {
		if (checkSelection()) {
			// The selected passengers' shared segment value indexes changeSets, and the first
			// entry of that set's newSegmentList supplies the flight data.
			ChangeSegmentSet segment = changeSets
					.get(selectedPassengers.get(0).segment).newSegmentList
					.get(0);
			JSONObject obj = new JSONObject();
			JsonUtil.putString(
					obj,
					"orderId",
					changeSets.get(selectedPassengers.get(0).segment).fltChangeId);
			JsonUtil.putBoolean(obj, "isUniOrder", isUniOrder);
			// flightDate is the first ten characters of depTime; a depTime shorter than ten
			// characters throws StringIndexOutOfBoundsException.
			JsonUtil.putString(obj, "flightDate",
					segment.depTime.substring(0, 10));
			JsonUtil.putString(obj, "segmentId", segment.segmentId);
			JsonUtil.putJsonArray(obj, "paxIds", buildPassengerIds());
			// The reply comes back through onSuccess, where MODE_REBOOKING opens the flight list.
			getHttpClient().post(this, "FlightChangeAction_search", obj);
		}
	}

	private void confirmRefund() {
		if (checkSelection()) {
			// An empty remark means no reason has been picked yet, since onReasonSelected always
			// stores at least the ';' separator.
			if (remark.equals("")) {
				ToastUtil.show(this, getResources().getString(R.string.please_select_refund_reason));
			} else {
				showRefundConfirmDialog();
			}
		}
	}

	private boolean checkSelection() {
		// All selected passengers must share one segment index, because each request uses only the
		// first passenger's segment. An empty selection shows a prompt matching the current mode
		// instead.
		if (selectedPassengers.size() > 0) {
			for (int i = 0; i < selectedPassengers.size(); i++) {
				if (selectedPassengers.get(i).segment != selectedPassengers
						.get(0).segment) {
					ToastUtil.show(this, "不能选择不同航段的旅客", 500);
					return false;
				}
			}
			return true;
		} else {
			if (operationMode == MODE_REBOOKING) {
				ToastUtil.show(this, "请选择需要改升的旅客", 500);
			} else {
				ToastUtil.show(this, "请选择需要退票的旅客", 500);
			}
			return false;
		}
	}

	private void requestRefund() {
		// Only requestType changes here; operationMode stays MODE_REFUND, so onSuccess treats the
		// reply as a refund.
		requestType = MODE_RETRIEVE;
		JSONObject obj = new JSONObject();
		JsonUtil.putString(
				obj,
				"orderId",
				changeSets.get(selectedPassengers.get(0).segment).fltChangeId);
		JsonUtil.putBoolean(obj, "isUniOrder", isUniOrder);
		JsonUtil.putBoolean(obj, "isChangeRefund", true);
		JsonUtil.putString(obj, "refundType", refundType);
		JsonUtil.putJsonArray(obj, "paxIds", buildPassengerIds());
		JsonUtil.putString(obj, "remark", remark);
		getHttpClient().post(this, "TicketAction_refund", obj);
	}

	private JSONArray buildPassengerIds() {
		JSONArray ids = new JSONArray();
		for (int i = 0; i < selectedPassengers.size(); i++) {
			// Each passenger's change segments are copied into passengerSegmentSet as a side
			// effect, so the same objects carry them when later serialized for rebooking. Only the
			// id of each passenger's first segment is sent.
			selectedPassengers.get(i).passengerSegmentSet = selectedPassengers
					.get(i).fltChangePassengerSegments;
			ids.put(selectedPassengers.get(i).fltChangePassengerSegments.get(0).id);
		}
		return ids;
	}



	private void showRefundConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.please_sure_refund));
		builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The refund request is posted only after the user confirms.
				requestRefund();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	View.OnClickListener actionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_refund:
				// Refund mode shows the reason row and swaps the two action buttons for confirm
				// and cancel. Rebooking mode below does the same without the reason row.
				reasonLayout.setVisibility(View.VISIBLE);
				operationMode = MODE_REFUND;
				confirmButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				refundButton.setVisibility(View.GONE);
				rebookingButton.setVisibility(View.GONE);
				changeOrderAdapter.setSelectable(true);
				changeOrderList.refresh();
				break;
			case R.id.btn_rebooking:
				operationMode = MODE_REBOOKING;
				confirmButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				refundButton.setVisibility(View.GONE);
				rebookingButton.setVisibility(View.GONE);
				changeOrderAdapter.setSelectable(true);
				changeOrderList.refresh();
				break;
			case R.id.bt_cancel:
				// Cancel drops the selection and restores both action buttons and the
				// non-selectable list.
				selectedPassengers.clear();
				reasonLayout.setVisibility(View.GONE);
				changeOrderAdapter.setSelectable(false);
				rebookingButton.setVisibility(View.VISIBLE);
				refundButton.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				changeOrderList.refresh();
				break;
			case R.id.btn_confirm:
				if (operationMode == MODE_REBOOKING)
					requestRebookSearch();
				else
					confirmRefund();
				break;
			default:
				break;
			}
		}
	};

	RefundPassengerAdapter.OnPassengerSelectListener passengerSelectListener = new RefundPassengerAdapter.OnPassengerSelectListener() {

		@Override
		public void onPassengerUnchecked(PassengerSet passenger) {
			selectedPassengers.remove(passenger);
		}

		@Override
		public void onPassengerChecked(PassengerSet passenger) {
			// Selection order follows tick order, so the first ticked passenger decides the
			// segment used in requests.
			selectedPassengers.add(passenger);
		}
	};

	View.OnClickListener reasonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.rlt_refund_reason:
				SelectRefundReasonDialog reasonDialog = new SelectRefundReasonDialog();
				reasonDialog.show(getFragmentManager(), "原因选择");
				break;
			default:
				break;
			}
		}
	};

	public void scrollToBottom() {
		// Posting to a Handler defers the scroll to a later message on the calling thread's
		// looper, after the current call returns.
		new Handler().post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		// A response whose success field is not "true" leaves the screen untouched.
		if (JsonUtil.getString(response, "success").equals("true")) {
			if (operationMode == MODE_RETRIEVE) {
				// On retrieve, the parsed order's fltChangeSets replace the list, the adapter gets
				// the new reference, and button visibility is recomputed from it.
				changeSets.clear();
				JsonHelper<OrderDetailBean> helper = new JsonHelper<OrderDetailBean>();
				OrderDetailBean detail = helper.parseJson(response.toString(),
						OrderDetailBean.class);
				changeSets = detail.result.fltChangeSets;
				changeOrderAdapter.setSelectable(false);
				changeOrderAdapter.setChangeSets(changeSets);
				changeOrderList.refresh();
				reasonLayout.setVisibility(View.INVISIBLE);
				updateButtons();
			} else if (operationMode == MODE_REBOOKING) {
				// The segment must be read here, before the selection is cleared at the end of
				// this method.
				ChangeSegmentSet segment = changeSets
						.get(selectedPassengers.get(0).segment).newSegmentList
						.get(0);
				Intent intent = new Intent(this, ChangeFlightListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("json", response.toString());
				bundle.putString("startCity", segment.depName);
				bundle.putString("arrCity", segment.arrName);
				bundle.putString("startCityCode", segment.depName);
				bundle.putString("arrCityCode", segment.arrName);
				bundle.putBoolean("isUniOrder", isUniOrder);
				bundle.putString("changeOrderId", changeSets
						.get(selectedPassengers.get(0).segment).fltChangeId);
				bundle.putString("changeSegmentId", segment.segmentId);
				bundle.putString("flightDate",
						segment.depTime.substring(0, 10));
				bundle.putSerializable("passengers",
						(Serializable) selectedPassengers);
				bundle.putString("type", "SINGLE");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (operationMode == MODE_REFUND) {
				ToastUtil.show(getApplication(), "退票成功");
				reasonLayout.setVisibility(View.GONE);
				// Reloading switches operationMode to MODE_RETRIEVE, so the retrieve reply lands
				// in the first branch.
				reloadOrder();
			}

			// Shared tail for every mode: leaves selection mode and empties the selection, after
			// the branch above has used it.
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			changeOrderAdapter.setSelectable(false);
			changeOrderList.refresh();
			selectedPassengers.clear();
		}
	}

	private void reloadOrder() {
		// Queries the original order id rather than a change id, so the whole order's change sets
		// are refreshed.
		operationMode = MODE_RETRIEVE;
		requestType = 0;
		JSONObject obj = new JSONObject();
		JsonUtil.putString(obj, "orderId", originOrderId);
		JsonUtil.putBoolean(obj, "isUniOrder", isUniOrder);
		getHttpClient().post(this, "OrderAction_retrieveOrder", obj);
	}

	@Override
	public void onReasonSelected(String refundType, String remark,
			String remarkInput) {
		this.refundType = refundType;
		// The stored remark joins the chosen reason and the typed text with ';'. The label shows
		// only the chosen reason, because the parameter shadows the field.
		this.remark = remark + ";" + remarkInput;
		reasonText.setText(remark);
		reasonText.setTextColor(getResources().getColor(R.color.text_normal_dark));

	}
}
