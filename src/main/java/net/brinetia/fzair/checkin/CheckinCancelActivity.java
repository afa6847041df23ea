/*
 * Lets the user enter a ticket number and a date range, then opens CheckinListActivity with them.
 * The dates are shown as yyyy/MM/dd and turned back into yyyy-MM-dd for comparison and for the
 * extras. On start, the range runs from one month before today to one month after. Each date
 * picker writes its choice into startCalendar or returnCalendar. Those fields start at the current
 * moment, so a picker first opens on today rather than on the displayed default. The search button
 * checks the ticket number, then the date order, then the login state, before navigating.
 */
package net.brinetia.fzair.checkin;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zennenor.android.custom.SoftInputDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

/**
 * 查询乘机人的历史值机记录
 * 
 */
public class CheckinCancelActivity extends BaseHasTopActivity implements OnClickListener {

	private EditText ticketNoEdit;
	private TextView startDateText;
	private TextView returnDateText;
	private Button searchButton; // 值机记录查询按钮

	/**
	 * These seed the pickers and remember each picked date, so reopening a picker shows the last
	 * choice.
	 */
	private Calendar startCalendar = Calendar.getInstance();// 开始日期
	private Calendar returnCalendar = Calendar.getInstance();// 结束日期

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.checkin_record, -1, false);
		return R.layout.activity_air_checkin_cancel;
	}

	@Override
	protected void initViews() {
		bindViews();
		setDefaultDates();
	}

	@SuppressLint("SimpleDateFormat")
	private void setDefaultDates() {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		
		calendar.add(Calendar.MONTH, -1);
		date = calendar.getTime();
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String backdate = format.format(date);
		// The text shows slashes; every reader converts them back to dashes before parsing or
		// sending.
		startDateText.setText(backdate.replace("-", "/"));
		
		calendar.add(Calendar.MONTH, 2);
		date = calendar.getTime();
		format = new java.text.SimpleDateFormat("yyyy-MM-dd");
		backdate = format.format(date);
		returnDateText.setText(backdate.replace("-", "/"));
	}

	private void bindViews() {
		ticketNoEdit = (EditText) findViewById(R.id.cancel_edit_cerNo);
		startDateText = (TextView) findViewById(R.id.cancel_startdate);
		returnDateText = (TextView) findViewById(R.id.cancel_returndate);
		searchButton = (Button) findViewById(R.id.btn_checkin__record);

		startDateText.setOnClickListener(this);
		returnDateText.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_startdate:
			int month = startCalendar.get(Calendar.MONTH);
			int year = startCalendar.get(Calendar.YEAR);
			int day = startCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog pickerDialog1 = new SoftInputDatePickerDialog(this,
					android.R.style.Theme_Holo_Light_Panel,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// Stores the picked date so the next opening starts there, then
							// formats it with dashes and swaps in slashes for display.
							startCalendar.set(view.getYear(), view.getMonth(),view.getDayOfMonth());
							java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
									"yyyy-MM-dd");
							String backdate = format.format(startCalendar.getTime());
							startDateText.setText(backdate.replace("-", "/"));
						}
					}, year, month, day);
			pickerDialog1.show();
			break;
		case R.id.cancel_returndate:
			int month2 = returnCalendar.get(Calendar.MONTH);
			int year2 = returnCalendar.get(Calendar.YEAR);
			int day2 = returnCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog pickerDialog2 = new SoftInputDatePickerDialog(this,
					android.R.style.Theme_Holo_Light_Panel,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year2, int monthOfYear2,
								int dayOfMonth2) {
							// Mirrors the start picker for the end date.
							returnCalendar.set(view.getYear(), view.getMonth(),view.getDayOfMonth());
							java.text.SimpleDateFormat format1 = new java.text.SimpleDateFormat(
									"yyyy-MM-dd");
							String backdate = format1.format(returnCalendar.getTime());
							returnDateText.setText(backdate.replace("-", "/"));
						}
					}, year2, month2, day2);
			pickerDialog2.show();
			break;
		case R.id.btn_checkin__record:
			// An empty ticket shows checkin_notnull. A start after the end, or an unparsable date,
			// shows error_date. A missing login opens LoginActivity and stops there, so the user
			// must tap search again after logging in.
			if ("".equals(ticketNoEdit.getText().toString().trim())) {
				ToastUtil.show(this, R.string.checkin_notnull);
			} else if (!isDateNotAfter(startDateText.getText()
					.toString().replace("/", "-"), returnDateText.getText().toString()
					.replace("/", "-"))) {
				ToastUtil.show(this, R.string.error_date);
			} else if (!isLoggedIn()) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, CheckinListActivity.class);
				intent.putExtra("ticketNo", ticketNoEdit.getText().toString().trim());
				// Sent in yyyy-MM-dd form; CheckinListActivity passes these through unchanged as
				// startDate and endDate.
				intent.putExtra("startDate", startDateText.getText().toString().replace("/", "-"));
				intent.putExtra("endDate", returnDateText.getText().toString().replace("/", "-"));
				startActivity(intent);
			}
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

	/**
	 * Counts as logged in when both the ACCOUNT and TOKEN preference keys exist; their values are
	 * not read.
	 */
	private boolean isLoggedIn() {
		return PrefsUtil.contains(this, "ACCOUNT")
				&& PrefsUtil.contains(this, "TOKEN");
	}
}
