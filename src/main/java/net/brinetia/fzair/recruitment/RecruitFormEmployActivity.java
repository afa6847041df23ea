/*
 * Edits the application-details part of a recruitment form: the station to apply to, an available
 * training time and an application date. initViews reads the "json" extra, binds the views and
 * pre-fills them. Two date pickers write formatted dates into TextViews. The title bar's end
 * action trims and checks the three values, copies them into employForm and returns its JSON under
 * "applyInfo" with RESULT_OK before finishing.
 */
package net.brinetia.fzair.recruitment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zennenor.android.custom.SoftInputDatePickerDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.RecruitUserInfoBean;
import net.brinetia.fzair.util.ToastUtil;

public class RecruitFormEmployActivity extends BaseHasTopActivity {

	private EditText stationEdit;
	private TextView trainTimeView, employTimeView;
	/**
	 * JSON passed in by the launching screen; null when absent, in which case nothing is
	 * pre-filled.
	 */
	private String json;
	/**
	 * Filled only after all three values pass validation.
	 */
	private RecruitUserInfoBean.EmployForm employForm = new RecruitUserInfoBean.EmployForm();

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.recruitform_employ, R.string.save, false);
		return R.layout.activity_recruit_form_employ;
	}

	@Override
	protected void initViews() {
		json = getIntent().getStringExtra("json");
		bindViews();
		// Views must be bound before fillForm writes into them.
		fillForm();
	}

	private void fillForm() {
		// Gson gives null for a missing extra, which skips the pre-fill.
		RecruitUserInfoBean.EmployForm form = new Gson().fromJson(json,
				RecruitUserInfoBean.EmployForm.class);
		if (form != null) {
			trainTimeView.setText(form.trainableTime);
			employTimeView.setText(form.applyTime);
			stationEdit.setText(form.applySite);
		}
	}

	private void bindViews() {
		trainTimeView = (TextView) findViewById(R.id.tv_train_time);
		employTimeView = (TextView) findViewById(R.id.tv_employ_time);
		stationEdit = (EditText) findViewById(R.id.et_employ_station);
	}

	/**
	 * Only the year and month are kept. The picker still asks for a day, but the yyyy-MM pattern
	 * drops it, so month index 0 with day 17 shows as "...-01".
	 */
	public void actionTrainTime(View view) {
		final Calendar calendar = Calendar.getInstance();
		new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
						String dateString = formatter.format(calendar.getTime());
						trainTimeView.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Unlike the training time, the application date keeps the day and is formatted as yyyy-MM-dd.
	 */
	public void actionEmployTime(View view) {
		final Calendar calendar = Calendar.getInstance();
		new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = formatter.format(calendar.getTime());
						employTimeView.setText(dateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onEndTitleClick() {
		super.onEndTitleClick();
		validateAndCollect();
	}

	/**
	 * Values are trimmed before the check, so input made only of spaces fails validation, and the
	 * trimmed text is what gets saved. Only the first missing field is reported.
	 */
	private void validateAndCollect() {
		String station = stationEdit.getText().toString().trim();
		String trainTime = trainTimeView.getText().toString().trim();
		String employTime = employTimeView.getText().toString().trim();
		if (TextUtils.isEmpty(station)) {
			ToastUtil.show(this, "请填写应聘站点", 500);
		} else if (TextUtils.isEmpty(trainTime)) {
			ToastUtil.show(this, "请选择可培训时间", 500);
		} else if (TextUtils.isEmpty(employTime)) {
			ToastUtil.show(this, "请选择应聘时间", 500);
		} else {
			employForm.applySite = station;
			employForm.trainableTime = trainTime;
			employForm.applyTime = employTime;
			returnResult();
		}
	}

	private void returnResult() {
		// The caller receives the form under the "applyInfo" key; the other form screens use their
		// own keys.
		String body = new Gson().toJson(employForm);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("applyInfo", body);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
