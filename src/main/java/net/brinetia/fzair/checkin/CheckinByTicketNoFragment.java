/*
 * Collects a ticket number, a departure city and a phone number, checks them and posts a
 * CheckInAction_seatMap request; a usable reply starts CheckinSelectSeatActivity. Every bound view
 * sends its clicks to the one onClick switch, which toggles the agreement flag, opens the city
 * picker, the service notice page or the open-city list, or calls checkAndSubmit. The city picker
 * answers through onActivityResult, which replaces originCity and the shown city name.
 * checkAndSubmit reads those fields and the agreed flag, so the city and the agreement must be set
 * before the request goes out. onSuccess parses the reply into a CheckInBean and passes it on with
 * the entered phone.
 */
package net.brinetia.fzair.checkin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CertificateTypeDialog;
import com.zennenor.android.custom.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.brinetia.fzair.R;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.base.BaseFragment;
import net.brinetia.fzair.bean.CheckInBean;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.FileUtils;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ScreenUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 值机首页
 */
public class CheckinByTicketNoFragment extends BaseFragment implements OnClickListener {
	private RelativeLayout cityLayout;// 开通城市布局
	private TextView tipCityText;// 城市安排表或办理时间
	private TextView cityValueText;// 城市值
	private TextView protocolText;// 协议
	private RelativeLayout certificateTypeLayout;// 证件类型布局
	private RelativeLayout phoneLayout;
	private TextView certificateValueText;// 证件类型值
	private RelativeLayout certificateNumberLayout;// 证件号码布局
	private EditText certificateNumberEdit;// 证件号码
	private EditText phoneEdit;// 手机号
	private ImageView agreeImage;// 同意协议
	private Button confirmButton;// 确定按钮
	private Button addFromContactsButton;// 添加联系人

	/**
	 * Sent as orgCity; starts as "FOC" and is replaced by the "code" extra returned from the city
	 * picker.
	 */
	private String originCity = "FOC";
	/**
	 * Flipped by each img_agree click; checkAndSubmit posts nothing while this is false.
	 */
	private boolean agreed = false;
	/**
	 * Set to 1 by a tv_certificate click and to 0 by a tv_ticketNo click.
	 */
	private int checkinMode = 0;
	private int certificateTypeIndex = 0;// 证件类型选择的索引

	private ImageView unusedAgreeImage;
	private TextView protocolLabel;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_air_checkin_home;
	}

	@Override
	protected void initViews(View view) {
		bindViews(view);
	}

	/**
	 * All listeners are this fragment, so each click goes through onClick; protocolText and
	 * protocolLabel both look up tv_protocol.
	 */
	private void bindViews(View v) {
		protocolText = (TextView) v.findViewById(R.id.tv_protocol);
		tipCityText = (TextView) v.findViewById(R.id.tv_tip_city);
		cityLayout = (RelativeLayout) v.findViewById(R.id.rlt_city);
		cityValueText = (TextView) v.findViewById(R.id.tv_city_value);
		certificateTypeLayout = (RelativeLayout) v.findViewById(R.id.rlt_cerificate_type);
		certificateValueText = (TextView) v.findViewById(R.id.tv_certificate_value);
		certificateNumberLayout = (RelativeLayout) v.findViewById(R.id.rlt_cerificate_number);
		certificateNumberEdit = (EditText) v.findViewById(R.id.tv_certificate_number_value);
		phoneLayout = (RelativeLayout) v.findViewById(R.id.rlt_phone_number);
		phoneEdit = (EditText) v.findViewById(R.id.tv_phone_number_value);
		agreeImage = (ImageView) v.findViewById(R.id.img_agree);
		protocolLabel = (TextView) v.findViewById(R.id.tv_protocol);
		confirmButton = (Button) v.findViewById(R.id.bt_confirm);
		addFromContactsButton = (Button) v.findViewById(R.id.bt_add_from_contacts);

		agreeImage.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		tipCityText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		addFromContactsButton.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown, so with both the ticket
	 * number and the city empty the user sees only ticketNo_not_null. Passing every check builds
	 * the request body and posts it through the dialog-showing service, with this fragment as the
	 * callback.
	 */
	private void checkAndSubmit() {
		// 证件号不能为空
		if (TextUtils.isEmpty(certificateNumberEdit.getText().toString().trim())) {
			ToastUtil.show(getActivity(), R.string.ticketNo_not_null);
		} else if (TextUtils.isEmpty(cityValueText.getText().toString().trim())) {
			ToastUtil.show(getActivity(), R.string.select_city);
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())
				|| !IdCardUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
			ToastUtil.show(getActivity(), R.string.phone_format_wrong);
		} else if (!agreed) {
			ToastUtil.show(getActivity(), R.string.read_relative_rule);
		} else {
			JSONObject json = new JSONObject();

			// idType is always the constant "TN"; the choice in the certificate type dialog does
			// not change it.
			JsonUtil.putString(json, "idType", "TN");
			// The values are sent untrimmed, although the checks above trimmed them, so leading or
			// trailing spaces reach the request.
			JsonUtil.putString(json, "idNo", certificateNumberEdit.getText().toString());
			JsonUtil.putString(json, "orgCity", originCity);
			JsonUtil.putString(json, "phoneNo", phoneEdit.getText().toString());
			getServiceWithDialog().post(this, "CheckInAction_seatMap", json);
		}
	}

	/**
	 * Handles the seat-map reply. A null bean or null result does nothing. A flag other than
	 * "SUCCESS" shows no_checkin. "SUCCESS" with a null or empty seatInfos list does nothing.
	 * Otherwise it opens seat selection.
	 */
	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		CheckInBean v = new JsonHelper<CheckInBean>().parseJson(json.toString(),
				CheckInBean.class);
		if (v != null && v.result != null) {// 成功且返回的值不为空
			if (v.result.flag.equals("SUCCESS")) {
				if (v.result.seatInfos != null && v.result.seatInfos.size() > 0) {
					Intent intent = new Intent(getActivity(), CheckinSelectSeatActivity.class);
					Bundle bundle = new Bundle();
					// The whole bean travels as a Serializable under "checkin", and the typed
					// phone goes under "phone".
					bundle.putSerializable("checkin", v);
					bundle.putString("phone", phoneEdit.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				ToastUtil.show(getActivity(), R.string.no_checkin);
			}
		}

	}

	/**
	 * Reads the asset seat.txt and follows the same branches as onSuccess, but the Intent gets no
	 * "phone" extra.
	 */
	private void loadSeatFromFile() {
		String sb = FileUtils.readAssetAsString(getActivity(), "seat.txt");
		CheckInBean v = new JsonHelper<CheckInBean>().parseJson(sb.toString(), CheckInBean.class);
		if (v != null && v.result != null) {// 成功且返回的值不为空
			if (v.result.flag.equals("SUCCESS")) {
				if (v.result.seatInfos != null && v.result.seatInfos.size() > 0) {
					Intent intent = new Intent(getActivity(), CheckinSelectSeatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("checkin", v);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				ToastUtil.show(getActivity(), R.string.no_checkin);
			}
		}
	}

	/**
	 * Forwards the raw reply text under the "json" extra, and only when the reply has a non-empty
	 * seatInfos array.
	 */
	private void navigateToSeatSelection(JSONObject json) {
		JSONArray result = JsonUtil.getJsonArray(json, "seatInfos");
		if (result == null || result.length() == 0) {
			return;
		}
		Intent intent = new Intent(getActivity(), CheckinSelectSeatActivity.class);
		intent.putExtra("json", json.toString());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_city:
			// Request code 200. onActivityResult does not check it and takes any returned data.
			startActivityForResult(new Intent(getActivity(), SelectCityActivity.class),
					200);
			break;
		case R.id.rlt_cerificate_type:
			CertificateTypeDialog typeDialog = new CertificateTypeDialog(getActivity());
			typeDialog.setSelectedIndex(certificateTypeIndex);
			typeDialog.setOnItemSelectedListener(new CertificateTypeDialog.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(int position, String itemText) {
					certificateValueText.setText(itemText);
					certificateTypeIndex = position;
				}
			});
			break;
		case R.id.tv_certificate:
			checkinMode = 1;
			break;
		case R.id.tv_ticketNo:
			checkinMode = 0;
			break;
		case R.id.img_agree:
			// Swaps both the checkbox and the confirm button backgrounds, so the button looks gray
			// while not agreed. It stays clickable, and checkAndSubmit enforces the agreement.
			if (agreed) {
				agreed = false;
				agreeImage.setBackgroundResource(R.drawable.icon_no_check);
				confirmButton.setBackgroundResource(R.drawable.bg_solid_corner_gray);
			} else {
				agreed = true;
				agreeImage.setBackgroundResource(R.drawable.icon_sel_yes);
				confirmButton.setBackgroundResource(R.drawable.bg_btn_red_stroke_selector);
			}
			break;
		case R.id.tv_protocol:
			IntentUtils.openWebView(getActivity(),
					"http://static.airline.example/mobser/fu/CheckInServiceNotice.html",
					"网上办理值机手续服务须知", false);
			break;
		case R.id.tv_tip_city:
			OpenCheckInCityActivity.start(getActivity());
			break;
		case R.id.bt_confirm:
			checkAndSubmit();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public boolean isDateNotAfter(String date1, String date2) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = sdf.parse(date1);
			Date dt2 = sdf.parse(date2);
			if (dt1.getTime() <= dt2.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException exception) {
			exception.printStackTrace();
			CallerLogUtil.logErrorTagged("compare_date(String date1, String date2)", "日期转化错误！");
		}
		return false;
	}

	private void showCityScheduleDialog() {
		// The dialog is nine tenths of the screen width, for example 1080 px gives 972 px.
		int RootWidth = ScreenUtil.getScreenWidth(getActivity()) * 9 / 10;
		new CustomDialog(getActivity(), R.layout.dialog_open_city_schedule, R.style.normal_theme_dialog,
				RootWidth, 0, -200).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String cityName = data.getExtras().getString("cityName");
			originCity = data.getExtras().getString("code");
			cityValueText.setText(cityName);
		}
	}

}
