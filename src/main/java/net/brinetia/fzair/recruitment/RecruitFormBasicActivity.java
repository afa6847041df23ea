/*
 * Edits the basic and detail parts of a recruitment application and returns them to the caller as
 * JSON. initViews reads the two JSON extras, binds the views and pre-fills them from whichever
 * forms parse to non-null. ID type, gender and marital status come from selector dialogs, and the
 * birthday comes from a date picker. The title bar's end item runs validateInputs. On success it
 * copies the fields into basicForm and detailForm, and saveAndFinish returns both with RESULT_OK.
 */
package net.brinetia.fzair.recruitment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zennenor.android.custom.SelectorDialog;
import com.zennenor.android.custom.SoftInputDatePickerDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.RecruitUserInfoBean;
import net.brinetia.fzair.util.ToastUtil;

public class RecruitFormBasicActivity extends BaseHasTopActivity {
	private EditText nameEdit;
	private EditText idNoEdit;
	private TextView idTypeText;
	private EditText nationEdit;
	private TextView genderText;
	private TextView birthdayText;
	private EditText ageEdit;
	private TextView maritalText;
	private EditText mobileEdit;
	private EditText hometownEdit;
	private EditText weightEdit;
	private EditText heightEdit;
	private EditText emailEdit;
	
	/**
	 * JSON last returned to the caller; both are null the first time the screen opens, which
	 * leaves the view fields empty.
	 */
	private String json;
	private String jsonDetail;
	
	/**
	 * Start as empty forms so a save works without pre-fill. When parsed forms replace them, any
	 * fields this screen does not edit keep their parsed values.
	 */
	private RecruitUserInfoBean.BasicForm basicForm = new RecruitUserInfoBean.BasicForm();
	private RecruitUserInfoBean.DetailForm detailForm = new RecruitUserInfoBean.DetailForm();
	
	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.recruitform_basic,R.string.save, false);
		return R.layout.activity_recruit_form_basic;
	}

	@Override
	protected void initViews() {
		this.json = getIntent().getStringExtra("json");
		this.jsonDetail = getIntent().getStringExtra("jsonDetail");
		
		bindViews();
		fillFormFields();
	}
	
	private void bindViews() {
		nameEdit = (EditText)findViewById(R.id.et_name);
		idNoEdit = (EditText)findViewById(R.id.et_idno);
		nationEdit = (EditText)findViewById(R.id.et_nation);
		ageEdit = (EditText) findViewById(R.id.et_age);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		hometownEdit = (EditText) findViewById(R.id.et_hometown);
		weightEdit = (EditText) findViewById(R.id.et_weight);
		heightEdit = (EditText) findViewById(R.id.et_height);
		emailEdit = (EditText) findViewById(R.id.et_email);
		
		idTypeText = (TextView) findViewById(R.id.tv_form_idcard_type);
		genderText = (TextView) findViewById(R.id.tv_sex);
		birthdayText = (TextView) findViewById(R.id.tv_birth);
		maritalText = (TextView) findViewById(R.id.tv_marry);
	}

	private void fillFormFields() {
		
		// Gson returns null for null JSON input. These locals shadow the fields, which are
		// replaced only when parsing gives a non-null result.
		RecruitUserInfoBean.BasicForm basicForm = new Gson().fromJson(json, RecruitUserInfoBean.BasicForm.class);
		RecruitUserInfoBean.DetailForm detailForm = new Gson().fromJson(jsonDetail, RecruitUserInfoBean.DetailForm.class);
		
		if(basicForm != null){
			this.basicForm = basicForm;
			nameEdit.setText(basicForm.name + "");
			idTypeText.setText(basicForm.idType + "");
			idNoEdit.setText(basicForm.idNo + "");
			genderText.setText(basicForm.gender + "");
			ageEdit.setText(basicForm.age + "");
			birthdayText.setText(basicForm.birthday + "");
			hometownEdit.setText(basicForm.nativePlace + "");
			mobileEdit.setText(basicForm.mobileNo + "");
			heightEdit.setText(basicForm.height + "");
			weightEdit.setText(basicForm.weight + "");
			emailEdit.setText(basicForm.email + "");
		}

		if(detailForm != null){
			this.detailForm = detailForm;
			maritalText.setText(detailForm.marital + "");
			nationEdit.setText(detailForm.nation + "");
		}
		
		
	}
	
	/**
	 * The chosen entry goes only into the text view; validateInputs reads it back from there at
	 * save time.
	 */
	public void actionIdCard(View v){
		new SelectorDialog(this, RecruitOptions.certTypes, new SelectorDialog.ItemSelectListener() {

			@Override
			public void onItemSelected(final String cardType) {
				idTypeText.setText(cardType);
			}
		});	
	}

	public void actionSex(View v){
		new SelectorDialog(this, RecruitOptions.genders, new SelectorDialog.ItemSelectListener() {
			
			@Override
			public void onItemSelected(final String gender) {
				genderText.setText(gender);
			}
		});
	}
	
	public void actionMarry(View v){
		new SelectorDialog(this, RecruitOptions.maritalStatus, new SelectorDialog.ItemSelectListener() {
			
			@Override
			public void onItemSelected(final String marry) {
				maritalText.setText(marry);
			}
		});
	}
	
	/**
	 * The picker starts on today's date. The month it reports is zero-based, like Calendar's, so
	 * the yyyy-MM-dd format prints month index 0 as 01.
	 */
	public void actionBirth(View v){
		Calendar calendar = Calendar.getInstance();
		Dialog alertDialog = new SoftInputDatePickerDialog(RecruitFormBasicActivity.this,android.R.style.Theme_Holo_Light_Panel,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						calendar.set(view.getYear(), view.getMonth(),view.getDayOfMonth());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String currentDate = format.format(calendar.getTime());
						birthdayText.setText(currentDate);
					}
				}, calendar.get(Calendar.YEAR) ,calendar.get(Calendar.MONTH),	calendar.get(Calendar.DAY_OF_MONTH));
		alertDialog.show();
	}

	/**
	 * Runs when the title bar's end item, set up as the save label, is tapped.
	 */
	@Override
	protected void onEndTitleClick() {
		super.onEndTitleClick();
		
		validateInputs();
	}

	/**
	 * Checks only for empty text, in screen order, and stops at the first gap with a toast while
	 * leaving the screen open. ID type and gender are not checked, so they can be saved empty. It
	 * returns true only after saveAndFinish has started closing the screen.
	 */
	private boolean validateInputs(){
        if(TextUtils.isEmpty(nameEdit.getText().toString())) {
        	ToastUtil.show(this, "请填写姓名", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(idNoEdit.getText().toString())) {
        	ToastUtil.show(this, "请填写证件号码", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(nationEdit.getText().toString())) 	{
        	ToastUtil.show(this, "请填写民族", 200);
            return false;
        }

        if(TextUtils.isEmpty(ageEdit.getText().toString())) 	{
        	ToastUtil.show(this, "请填写年龄", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(birthdayText.getText().toString()))	{
        	ToastUtil.show(this, "请选择出生日期", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(maritalText.getText().toString())) 	{
        	ToastUtil.show(this, "请选择婚姻情况", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(mobileEdit.getText().toString())) {
        	ToastUtil.show(this, "请填写手机号码", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(hometownEdit.getText().toString()))	{
        	ToastUtil.show(this, "请填写籍贯", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(weightEdit.getText().toString()))	{
        	ToastUtil.show(this, "请填写体重", 200);
            return false;
        }

        if(TextUtils.isEmpty(heightEdit.getText().toString())) 	{
        	ToastUtil.show(this, "请填写身高", 200);
            return false;
        }
        
        if(TextUtils.isEmpty(emailEdit.getText().toString()))	{
        	ToastUtil.show(this, "请填写邮箱", 200);
            return false;
        }

        
        
        // Only the listed fields are overwritten; anything else in basicForm and detailForm keeps
        // what was parsed in fillFormFields.
        basicForm.name = nameEdit.getText().toString();
        basicForm.idType = idTypeText.getText().toString();
        basicForm.idNo = idNoEdit.getText().toString();
        basicForm.gender = genderText.getText().toString();
        basicForm.age = ageEdit.getText().toString();
        basicForm.birthday = birthdayText.getText().toString();
        basicForm.idNo = idNoEdit.getText().toString();
        basicForm.nativePlace = hometownEdit.getText().toString();
        basicForm.mobileNo = mobileEdit.getText().toString();
        basicForm.height = heightEdit.getText().toString();
        basicForm.weight = weightEdit.getText().toString();
        basicForm.email = emailEdit.getText().toString();
        
        detailForm.nation = nationEdit.getText().toString();
        detailForm.marital = maritalText.getText().toString();

        saveAndFinish();
        return true;
    }
	

	
	/**
	 * The keys "basic" and "detial" are the ones RecruitFormActivity reads in onActivityResult;
	 * renaming either one breaks the round trip.
	 */
	private void saveAndFinish(){
		
		Gson gson = new Gson();
		String basicJson = gson.toJson(basicForm);
		String detailJson = gson.toJson(detailForm);
		
		Intent intent = new Intent();  
		Bundle bundle = new Bundle();  
		bundle.putString("basic", basicJson);  
		bundle.putString("detial", detailJson);
		intent.putExtras(bundle);  
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
