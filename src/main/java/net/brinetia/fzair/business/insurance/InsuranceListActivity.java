/*
 * Shows the insurance bought for an order: start packs the order id and insurance code into the
 * intent, initViews reads them back and posts a retrieve request, and onSuccess turns the parsed
 * reply into a list adapter.
 */
package net.brinetia.fzair.business.insurance;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.InsuranceAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.InsuranceOrderedBean;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONObject;

/**
 * 保险购买后，保险详情页
 */
public class InsuranceListActivity extends BaseHasTopActivity {
	private ListView insuranceListView;

	private String orderId;
	private String insureTCode;

	/**
	 * Both extras are read back under the same keys in readIntentParams, so the key strings must
	 * stay in step.
	 */
	public static void start(Context context, String orderId,String insureTCode) {
		Intent intent = new Intent(context, InsuranceListActivity.class);
		intent.putExtra("orderId",orderId);
		intent.putExtra("insureTCode",insureTCode);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_insurance_list;
	}

	@Override
	protected void initViews() {
		setMiddleTitle("保险详情");
		insuranceListView = (ListView) findViewById(R.id.lv_insurance);

		readIntentParams();
	}

	private void readIntentParams() {
		orderId = getIntent().getStringExtra("orderId");
		insureTCode = getIntent().getStringExtra("insureTCode");

		requestInsurance();
	}

	private void requestInsurance() {
		JSONObject json = new JSONObject();
		JsonUtil.putString(json,"orderId",orderId);
		JsonUtil.putString(json,"insureTCode",insureTCode);
		// The activity itself is passed as the callback, so the reply arrives in onSuccess below.
		super.getHttpClient().post(this,"InsureAction_retrieveInsure",json);
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		JsonHelper<InsuranceOrderedBean> helper = new JsonHelper<InsuranceOrderedBean>();
		InsuranceOrderedBean bean = helper.parseJson(response.toString(),InsuranceOrderedBean.class);
		// A null parse or a false success flag leaves the list empty, with no message to the user.
		if(bean != null && bean.success){
			InsuranceAdapter adapter = new InsuranceAdapter(this,bean.result.insureResults);
			insuranceListView.setAdapter(adapter);
		}
	}
}
