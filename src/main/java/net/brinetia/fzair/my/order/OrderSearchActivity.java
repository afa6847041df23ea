/*
 * Lets the user pick a start date and an end date in two date-picker dialogs, shows each one as
 * yyyy-MM-dd text, and on search opens the result screen with that range. Each dialog writes into
 * its own Calendar field and TextView. The search click reads back only the TextView text and
 * checks with isValidDateRange that start is not after end. It then passes the dates on, or sends
 * a user who is not logged in to the login screen.
 */
package net.brinetia.fzair.my.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.SoftInputDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.ToastUtil;

/**
 * Through this class, order can be searched.
 * 
 */
public class OrderSearchActivity extends BaseHasTopActivity implements
		View.OnClickListener {
	private Button searchButton;
	private RelativeLayout startTimeLayout;
	private RelativeLayout endTimeLayout;
	private TextView startTimeView;
	private TextView endTimeView;

	/**
	 * Both start at the current moment and keep the last picked date, so a dialog that is opened
	 * again starts from the previous choice.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();

	/**
	 * No extras are needed because the range is chosen on this screen.
	 */
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, OrderSearchActivity.class));
	};

	/**
	 * Parses both strings with the same yyyy-MM-dd pattern and compares the millisecond values, so
	 * the same day on both sides counts as valid. Text that cannot be parsed, such as an empty
	 * field, throws ParseException, which is logged and leaves the result false, so the caller
	 * shows the same message as for a reversed range.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isValidDateRange(String earlier, String later) {
		boolean valid = false;

		try {
			long earlierMillis = new SimpleDateFormat("yyyy-MM-dd").parse(earlier)
					.getTime();
			long laterMillis = new SimpleDateFormat("yyyy-MM-dd").parse(later)
					.getTime();
			if (earlierMillis <= laterMillis)
				valid = true;
			else {
				valid = false;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			CallerLogUtil.logErrorTagged("compare_date(String date1, String date2)", "日期转化错误！");
		}

		return valid;
	}

	@Override
	protected int getLayoutResId() {
		// Sets the top bar title as a side effect before handing back the layout to inflate.
		setTopTitle(R.string.order_search, -1, false);
		return R.layout.activity_search_order;
	}

	@Override
	protected void initViews() {
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		searchButton = (Button) findViewById(R.id.btn_search);
		startTimeLayout = (RelativeLayout) findViewById(R.id.rlt_start_time);
		endTimeLayout = (RelativeLayout) findViewById(R.id.rlt_end_time);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:

			// The check uses the raw text, while the values passed on below are trimmed.
			boolean isValid = isValidDateRange(startTimeView.getText()
					.toString(), endTimeView.getText().toString());
			if (!isValid) {
				ToastUtil.show(OrderSearchActivity.this, "起始时间不能大于结束时间");
			} else {
				// Without a login the range is not passed on and the login screen opens instead,
				// so the user must press search again afterwards.
				if (AppUtils.isLoggedIn(OrderSearchActivity.this)) {
					OrderSearchResultActivity.start(OrderSearchActivity.this,
							startTimeView.getText().toString().trim(),
							endTimeView.getText().toString().trim());
				} else {
					startActivity(new Intent(OrderSearchActivity.this,
							LoginActivity.class));
				}
			}
			break;
		case R.id.rlt_start_time:

			SoftInputDatePickerDialog startDateDialog = new SoftInputDatePickerDialog(
					OrderSearchActivity.this,
					android.R.style.Theme_Holo_Light_Panel,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int monthOfYear, int dayOfMonth) {
							// Reads year, month and day back from the picker widget rather than
							// from the callback arguments. Calendar.set with three fields leaves
							// the time of day as it was, and both APIs count months from zero.
							startCalendar.set(datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth());
							// The formatted text in the view, not the Calendar, is what the search
							// click validates and sends.
							String date = new SimpleDateFormat("yyyy-MM-dd")
									.format(startCalendar.getTime());
							startTimeView.setText(date);

						}
					}, startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DATE));
			startDateDialog.show();
			break;
		case R.id.rlt_end_time:
			SoftInputDatePickerDialog endDateDialog = new SoftInputDatePickerDialog(
					OrderSearchActivity.this,
					android.R.style.Theme_Holo_Light_Panel,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int monthOfYear, int dayOfMonth) {
							// Same flow as the start dialog, but for the end Calendar and end
							// TextView.
							endCalendar.set(datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth());
							String date = new SimpleDateFormat("yyyy-MM-dd")
									.format(endCalendar.getTime());
							endTimeView.setText(date);
						}
					}, endCalendar.get(Calendar.YEAR),
					endCalendar.get(Calendar.MONTH),
					endCalendar.get(Calendar.DATE));
			endDateDialog.show();
			break;
		default:
			break;
		}
	}
}
