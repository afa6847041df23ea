/*
 * Collects a passenger's name, certificate number, ticket number, phone and city to look up
 * luggage booking for a ticket. initViews wires the inputs, loads a notice page into a WebView and
 * asks the server for a city tip through its own callback, so that reply never reaches the
 * activity's onSuccess. The confirm button runs submitReserve, which validates the fields and
 * posts the luggage check. The activity's onSuccess then hands the returned flight info, with the
 * certificate number attached, to the selection screen and closes this one. The city picker
 * returns through onActivityResult, which replaces both cityCode and the shown name.
 */
package net.brinetia.fzair.business.luggage;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

import app.http.ResponseCallback;

import net.brinetia.fzair.R;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.FlightInfoBean;
import net.brinetia.fzair.bean.ReserveCityBean;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class LuggageReserveActivity extends BaseHasTopActivity implements
		OnClickListener {
	private EditText passengerInput;
	private EditText ticketNoInput;
	private EditText phoneInput;
	private EditText certificateInput;
	/**
	 * Default city code paired with defaultCityName; only onActivityResult changes it, and the
	 * code, not the shown name, is what gets sent to the server.
	 */
	private String cityCode = "FOC";
	private String defaultCityName = "福州";
	private TextView cityText;
	private TextView luggageSelectedText;
	private TextView leavePortTipText;
	private WebView noticeWebView;
	private Button confirmButton;
	/**
	 * Kept as a field because the server reply in onSuccess does not carry it and it is copied
	 * onto the result there.
	 */
	private String certificateNo;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_luggage_reserve;
	}

	@Override
	protected void initViews() {
		setMiddleTitle("行李预订");
		passengerInput = (EditText) findViewById(R.id.et_passenger);
		ticketNoInput = (EditText) findViewById(R.id.et_ticket_no);
		phoneInput = (EditText) findViewById(R.id.et_phone_number);
		certificateInput = (EditText) findViewById(R.id.et_certificate_no);
		cityText = (TextView) findViewById(R.id.et_city);
		luggageSelectedText = (TextView) findViewById(R.id.tv_luggage_selected);
		leavePortTipText = (TextView) findViewById(R.id.tv_leave_port_tip);
		noticeWebView = (WebView) findViewById(R.id.web_luggage_notice);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

		cityText.setOnClickListener(this);
		cityText.setText(defaultCityName);

		WebSettings websettings = noticeWebView.getSettings();
		websettings.setTextSize(TextSize.SMALLER);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		noticeWebView.setBackgroundColor(0); // 设置背景色，默认是白色(加载时候的webView底色)
		noticeWebView.getBackground().setAlpha(0);// 设置填充透明度 范围：0-255
		noticeWebView
				.loadUrl("http://static.carrier.example/mobser/fu/Luggage.html");
		loadCity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			submitReserve();
			break;
		case R.id.et_city:
			Intent intent = new Intent(LuggageReserveActivity.this,
					SelectCityActivity.class);
			// Request code 1 is the one onActivityResult matches to read the chosen city.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 请求预订城市提示
	 */
	private void loadCity() {
		JSONObject params = new JSONObject();
		super.getHttpClient().post(cityCallback, "ExtraOrderAction_reserveCity",
				params);
	}

	/**
	 * A separate callback, so the city tip reply is handled here and not mistaken for the luggage
	 * check reply in onSuccess.
	 */
	ResponseCallback cityCallback = new ResponseCallback() {

		@Override
		public void onSuccess(JSONObject response) {
			dismissLoading();
			JsonHelper<ReserveCityBean> helper = new JsonHelper<ReserveCityBean>();
			ReserveCityBean bean = helper.parseJson(response.toString(),
					ReserveCityBean.class);
			if (null != bean && bean.success) {
				leavePortTipText.setText(bean.result);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the tip text is left as the layout set it.
			dismissLoading();
		}
	};

	private void submitReserve() {
		String passenger = passengerInput.getText().toString().trim();
		String ticketNo = ticketNoInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		certificateNo = certificateInput.getText().toString().trim();

		// The && chain stops at the first check that fails, so later fields are not checked on
		// that tap.
		if (IdCardUtil.checkNotEmpty(this, passenger, "请输入乘机人姓名")
				&& IdCardUtil.checkNotEmpty(this, certificateNo, "请输入证件号")
				&& IdCardUtil.checkNotEmpty(this, ticketNo, "请输入票号")
				&& IdCardUtil.checkNotEmpty(this, phone, "请输入手机号")
				&& IdCardUtil.checkNotEmpty(this, cityCode, "请选择城市")) {
			if (checkTicketNo(ticketNo)) {
				checkLuggage(passenger, ticketNo, phone, certificateNo);
			}

		}
	}

	/**
	 * 检验票号格式
	 */
	private boolean checkTicketNo(String ticketNo) {
		// Accepts exactly 14 characters with a dash at index 3: "123-4567890123" passes, while
		// "1234567890123" (13 characters) or "1234-567890123" (index 3 is '4') fails with the same
		// toast.
		if (ticketNo.length() == 14) {
			String str = ticketNo.substring(3, 4);
			if (str.equals("-")) {
				return true;
			} else {
				ToastUtil.show(this, "请输入正确格式的票号xxx-xxxxxxxxxx");
				return false;
			}
		} else {
			ToastUtil.show(this, "请输入正确格式的票号xxx-xxxxxxxxxx");
			return false;
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		JsonHelper<FlightInfoBean> helper = new JsonHelper<FlightInfoBean>();
		FlightInfoBean bean = helper.parseJson(response.toString(),
				FlightInfoBean.class);
		// Needs both a true success flag and a non-null result; otherwise the screen stays open
		// with no message.
		if (bean != null && bean.success) {
			if (null != bean.result) {
				bean.result.certificateNo = certificateNo;
				LuggageSelectActivity.start(LuggageReserveActivity.this,
						bean.result);
				finish();
			}
		}
	}

	private void checkLuggage(String passeger, String ticketNo, String phone,
			String certificate) {
		JSONObject object = new JSONObject();
		JsonUtil.putString(object, "paxName", passeger);
		JsonUtil.putString(object, "ticketNo", ticketNo);
		JsonUtil.putString(object, "mobile", phone);
		JsonUtil.putString(object, "city", cityCode);
		JsonUtil.putString(object, "idNo", certificate);
		super.getHttpClient().post(this, "ExtraOrderAction_checkLuggage", object);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides any loading indicator still showing when the screen comes back, for example after
		// the city picker.
		dismissLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the picker returns no data, the previous city and code are kept.
		if (data != null) {
			switch (requestCode) {
			case 1: // 城市选择
				String cityName = data.getExtras().getString("cityName");
				cityCode = data.getExtras().getString("code");
				cityText.setText(cityName);
				break;

			default:
				break;
			}
		}
	}

}
