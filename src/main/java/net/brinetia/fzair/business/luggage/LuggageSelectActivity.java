/*
 * Lets the user pick a luggage weight for a flight and passes the choice on to the confirmation
 * screen. initData takes the products carried in the incoming FlightInfo. When there are none, it
 * posts a request for the departure city's products, and onSuccess appends the reply to
 * productFares. The grid adapter works over that list, and Reserve copies the selected fare and
 * product code into flightInfo before starting LuggageReserveDetailActivity. The title bar's extra
 * button passes the rule text in explain to IntentUtils.openWebView when it is set.
 */
package net.brinetia.fzair.business.luggage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.LuggageSelectAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.FlightInfoBean;
import net.brinetia.fzair.bean.FlightInfoBean.FlightInfo;
import net.brinetia.fzair.bean.LuggageProductBean;
import net.brinetia.fzair.bean.LuggageProductBean.productFare;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 行李预订，选择行李重量
 * 
 * 
 */
public class LuggageSelectActivity extends BaseHasTopActivity {
	private GridView luggageGrid;
	private LuggageSelectAdapter adapter = null;
	private TextView emptyView;
	/**
	 * Fallback departure code; initData replaces it with the segment's depCode before the product
	 * request is sent.
	 */
	private String depCode = "FOC";
	// 城市名称
	private TextView cityText;

	/**
	 * Every adapter built here wraps this same list, and Reserve indexes it with the adapter's
	 * selected position.
	 */
	private List<productFare> productFares = new ArrayList<productFare>();
	private FlightInfo flightInfo;
	private String explain;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_luggage_select;
	}

	/**
	 * 页面启动方法
	 */
	public static void start(Context context, FlightInfo luggageInfo) {
		Intent intent = new Intent(context, LuggageSelectActivity.class);
		intent.putExtra("luggageInfo", luggageInfo);
		context.startActivity(intent);
	}

	@Override
	protected void initViews() {
		setMiddleTitle("行李预订");
		luggageGrid = (GridView) findViewById(R.id.gv_luggage_list);
		emptyView = (TextView) findViewById(R.id.tv_no_data);
		cityText = (TextView) findViewById(R.id.et_city);
		initData();
		initAdapterAndReturn();

	}

	/**
	 * 读取航班信息及其行李产品
	 */
	private void initData() {
		flightInfo = (FlightInfo) getIntent().getSerializableExtra("luggageInfo");
		if (flightInfo.luggageProductBean != null) {
			explain = flightInfo.luggageProductBean.explain;
			productFares.addAll(flightInfo.luggageProductBean.productFareList);
			adapter = new LuggageSelectAdapter(this, productFares);
			luggageGrid.setAdapter(adapter);
		} else {
			depCode = flightInfo.segment.depCode;
			requestProducts();
		}
	}

	private void initAdapterAndReturn() {
		// Replaces the adapter built in initData with a fresh one over the same list, so the grid
		// always has an adapter after initViews.
		adapter = new LuggageSelectAdapter(this, productFares);
		luggageGrid.setAdapter(adapter);

		// 预订规则说明按钮
		setReturnHomeButton(R.drawable.icon_payorder_tip,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(explain)) {
							IntentUtils.openWebView(LuggageSelectActivity.this,
									explain, "行李预订规则", false);
						}
					}
				});
	}

	/**
	 * 点击预订按钮
	 */
	public void Reserve(View view) {
		// adapter is set in initViews, so an empty list also leads to the toast branch
		// instead of calling get().
		if (null != adapter && !productFares.isEmpty()) {
			int selectedPosition = adapter.getSelectedPosition();
			// The selected position indexes productFares directly, so the adapter must have been
			// built over this same list.
			productFare productFare = productFares.get(selectedPosition);
			flightInfo.productFareId = productFare.productFareId;
			flightInfo.channleFare = productFare.channleFare;
			FlightInfoBean flightInfoBean = new FlightInfoBean();
			// Product is an inner class of FlightInfoBean, so an outer instance is created just to
			// construct it.
			FlightInfoBean.Product product = flightInfoBean.new Product();
			product.productCode = productFare.product.productCode;
			flightInfo.product = product;
			LuggageReserveDetailActivity.start(
					LuggageSelectActivity.this, flightInfo);

		} else {
			ToastUtil.show(LuggageSelectActivity.this, "网络请求失败，请检查网络后重试！");
		}

	}

	/**
	 * 请求产品列表
	 */
	private void requestProducts() {
		JSONObject object = new JSONObject();
		JsonUtil.putString(object, "depcode", depCode);
		super.getHttpClient().post(this, "ExtraOrderAction_getLuggageProduct",
				object);
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		JsonHelper<LuggageProductBean> helper = new JsonHelper<LuggageProductBean>();
		LuggageProductBean bean = helper.parseJson(response.toString(),
				LuggageProductBean.class);
		// Set before the reply is checked, so a failed or empty result shows the no-data text
		// instead of a blank grid.
		luggageGrid.setEmptyView(emptyView);
		if (bean != null) {
			if (bean.success) {
				if (null != bean.result) {
					explain = bean.result.explain;
					if (null != bean.result.productFareList) {
						// Appends rather than replaces, so products already in the list stay in
						// place.
						productFares.addAll(bean.result.productFareList);
						adapter = new LuggageSelectAdapter(this, productFares);
						luggageGrid.setAdapter(adapter);
					}
				}
			} else {
				ToastUtil.show(LuggageSelectActivity.this, bean.errorMsg);
			}
		}
	}
}
