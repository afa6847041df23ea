/*
 * A form for adding or editing one passenger. loadPassenger fills the fields from the "passenger",
 * "local_pos" and "FLIGHT_DATE" extras, and wheel pickers, a date dialog and a gender toggle
 * change them. The confirm action checks the name, certificate number, birthday, gender, age
 * category and phone in that order, stopping at the first failure with a toast. Once all pass, it
 * posts the values to "PassengerAction_add" when the position is -1, or to
 * "PassengerAction_modify" otherwise. It then returns the same values as display strings with
 * result code 200 and finishes; the HTTP callbacks only report failures by toast.
 */
package net.brinetia.fzair.my;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.SoftInputDatePickerDialog;
import com.lidroid.xutils.exception.HttpException;

import app.constant.AppConstants;

import app.http.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.BaseBean;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PopupUtils;
import net.brinetia.fzair.util.ResultCallback;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 乘机人添加、编辑界面
 */
public class PassengerEditActivity extends BaseHasTopActivity implements View.OnClickListener, ResultCallback {
    private RelativeLayout certificateTypeLayout;  // 证件类型布局
    private EditText nameEdit;  // 乘机人姓名
    private TextView certificateTypeText;  // 证件类型
    private EditText certificateNoEdit;  // 证件号码
    private InputMethodManager inputMethodManager;
    private TextView titleEndText;  // 右上角完成按钮
    private TextView passengerTypeText;  // 乘客类型
    /**
     * -1 for a new passenger, otherwise the caller's row index. It is echoed back as
     * "passenger_pos".
     */
    private int localPos;
    /**
     * Set just before each popup opens. onResult reads it to decide which field the picked text
     * belongs to.
     */
    private int pickerType = 0;  // 选择器类型,0: 证件选择器, 1: 旅客类型选择器
    /**
     * Reference day for the age check. It may be empty, in which case getPassengerAgeType uses
     * today.
     */
    private String flightDate;

    private TextView birthdayText;  // 乘客出生日期
    private LinearLayout passengerTypeLayout;  // 乘客类型布局
    private LinearLayout birthdayLayout;  // 乘客生日布局

    /**
     * Passed back to the wheel on its next open. It starts at 0 whatever passenger is loaded.
     */
    private int passengerTypeIndex = 0;// 旅客类型选中项索引
    /**
     * Replaced in loadPassenger by the "passenger" extra. Its id is what modifyPassenger sends.
     */
    private AirPassenger passenger = new AirPassenger();

    /*** 设置乘客性别 ***/
    private LinearLayout genderLayout;
    private TextView genderText;

    /*** 设置乘客联系电话 ***/
    private EditText mobileEdit;

    /**
     * Holds the birthday last parsed or picked, and the date dialog opens on it. With no birthday
     * it keeps the current time.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Index of the chosen certificate type, passed back to the wheel on its next open. It starts
     * at 0 whatever passenger is loaded.
     */
    private int certificateTypeIndex = 0;

    @Override
    protected int getLayoutResId() {
        // Sets the bar title and the end-of-bar confirm text before the layout id is returned.
        setTopTitle(R.string.edit_passenger, R.string.sure, false);
        return R.layout.activity_my_passenger_edit;
    }

    @Override
    protected void initViews() {
        bindViews();  // 绑定控件
        // Must follow bindViews because it writes into the bound views.
        loadPassenger();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        certificateTypeLayout = (RelativeLayout) findViewById(R.id.rr_cerficate_type_layout);
        nameEdit = (EditText) findViewById(R.id.tv_passenger_myName);
        certificateTypeText = (TextView) findViewById(R.id.tv_passenger_myCertificate_type);
        certificateNoEdit = (EditText) findViewById(R.id.tv_passenger_myCertificate_NO);
        titleEndText = (TextView) findViewById(R.id.tv_top_end_title);
        passengerTypeText = (TextView) findViewById(R.id.tv_passenger_type);
        birthdayText = (TextView) findViewById(R.id.tv_passenger_birthday);
        passengerTypeLayout = (LinearLayout) findViewById(R.id.ll_passenger_type);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday_layout);
        genderLayout = (LinearLayout) findViewById(R.id.ll_passenger_gender);
        genderText = (TextView) findViewById(R.id.tv_passenger_gender);
        mobileEdit = (EditText) findViewById(R.id.tv_passenger_mobile);

        titleEndText.setOnClickListener(PassengerEditActivity.this);
        certificateTypeLayout.setOnClickListener(PassengerEditActivity.this);
        passengerTypeLayout.setOnClickListener(PassengerEditActivity.this);
        birthdayLayout.setOnClickListener(PassengerEditActivity.this);
        genderLayout.setOnClickListener(PassengerEditActivity.this);
        genderText.setOnClickListener(PassengerEditActivity.this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 附值
     */
    @SuppressLint("SimpleDateFormat")
    private void loadPassenger() {
        if (passenger == null) {
            passenger = new AirPassenger();
        }
        Bundle bundle = getIntent().getExtras();
        flightDate = bundle.getString("FLIGHT_DATE");
        // A new passenger arrives as an empty AirPassenger with "local_pos" -1, so every field
        // below falls to its empty case.
        passenger = (AirPassenger) bundle.getSerializable("passenger");
        localPos = bundle.getInt("local_pos");

        nameEdit.setText(passenger.getName());

        // 性别
        if (!TextUtils.isEmpty(passenger.getGender())) {
            // "M" shows male and any other non-empty code shows female. An empty code leaves the
            // toggle text as laid out, which the confirm check then rejects.
            if (passenger.getGender().equals("M")) {
                genderText.setText("男");
            } else {
                genderText.setText("女");
            }
        }

        // 乘客类型
        if (!TextUtils.isEmpty(passenger.getPassengerType())) {
            // Maps the stored type code to the display name that the age check later compares
            // against.
            passengerTypeText.setText(AppConstants.PASSENGER_TYPE_NAME_MAP.get(passenger.getPassengerType()));
        } else {
            passengerTypeText.setText("");
        }

        // 证件类型
        String certificateTypeValue =
                AppConstants.CERT_SHORT_CODE_TO_NAME.get(passenger.getCertificateType());
        // A missing or unknown certificate code leaves both the certificate text and the birthday
        // row as laid out.
        if (!TextUtils.isEmpty(certificateTypeValue)) {
            if ("身份证".equals(certificateTypeValue)) {
                // 如果证件类型为身份证,则隐藏生日布局
                birthdayLayout.setVisibility(View.GONE);
            } else {
                // 其他证件类型,生日不能为空
                birthdayLayout.setVisibility(View.VISIBLE);
                if (passenger.getBirthday() != null) {
                    birthdayText.setText(passenger.getBirthday());
                    try {
                        // Loads the stored birthday into calendar so the date dialog opens on it.
                        // A value that is not yyyy-MM-dd is printed and the calendar keeps its
                        // prior time.
                        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(passenger.getBirthday()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            certificateTypeText.setText(certificateTypeValue);
        }
        certificateNoEdit.setText(passenger.getCertificateNo());

        if (!TextUtils.isEmpty(passenger.getTelephoneNo())) {
            mobileEdit.setText(passenger.getTelephoneNo());
        }
    }

    /**
     * 选择器回调方法
     *
     * @param type   回调类型
     * @param index  选中项索引
     * @param result 选中项显示文本
     */
    @Override
    public void onResult(int type, int index, String result) {
        // Results of any type other than 0 are ignored. pickerType, set when the popup opened,
        // decides whether the text is a certificate type or a passenger type.
        if (type == 0 && pickerType == 0) {
            certificateTypeText.setText(result);
            certificateTypeIndex = index;
            // Switching to a non-ID certificate resets the birthday text to the input prompt, so a
            // date has to be picked again.
            if ("身份证".equals(certificateTypeText.getText().toString())) {
                // 如果修改证件类型为身份证，隐藏出生日期
                birthdayLayout.setVisibility(View.GONE);
            } else {
                birthdayLayout.setVisibility(View.VISIBLE);
                birthdayText.setText(getResources().getString(R.string.input_birthday));
            }
        } else if (type == 0 && pickerType == 1) {
            passengerTypeText.setText(result);
            passengerTypeIndex = index;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller gets no data and leaves its list
        // unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @SuppressLint({"InlinedApi", "SimpleDateFormat"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击右上角完成按钮
            case R.id.tv_top_end_title:
                // Each failed check shows a toast, and its break leaves the switch, so nothing is
                // sent or returned.
                if ("".equals(nameEdit.getText().toString().trim())) {
                    ToastUtil.show(PassengerEditActivity.this, R.string.please_input_n);
                } else {
                    // ID cards are checked only by IdCardUtil. Other types need a non-empty number
                    // and a birthday text that differs from the prompt literal.
                    if ("身份证".equals(certificateTypeText.getText().toString())) {
                        if (!IdCardUtil.isValidIdCard(certificateNoEdit
                                .getText().toString())) {
                            ToastUtil.show(PassengerEditActivity.this, R.string.qsr_correct_IDCard);
                            break;
                        }
                    } else {
                        if ("".equals(certificateNoEdit.getText().toString())) {
                            ToastUtil.show(PassengerEditActivity.this, R.string.input_certificate_No);
                            break;
                        } else if ("请选择出生日期".equals(birthdayText.getText()
                                .toString())) {
                            ToastUtil.show(PassengerEditActivity.this, R.string.input_birthday);
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(genderText.getText().toString().trim())) {
                        ToastUtil.show(this, "请设置性别");
                        break;
                    }

                    // For ID cards this also writes the birthday taken from the number into
                    // birthdayText. That way the returned birthday is filled even while its row is
                    // hidden.
                    if(!isBirthdayMatch(passengerTypeText.getText().toString())) {
                        ToastUtil.show(PassengerEditActivity.this, R.string.birthday_match_error);
                        break;
                    }

                    String mobileNo = mobileEdit.getText().toString();
                    if(TextUtils.isEmpty(mobileNo)) {
                        ToastUtil.show(this, "请输入联系电话");
                        break;
                    }

                    // Values go back as display strings (Chinese gender and type names). The list
                    // screen maps them to codes the same way the requests below do.
                    Intent intent = new Intent(PassengerEditActivity.this, PassengerActivity.class);
                    intent.putExtra("passenger_pos", localPos);  // 点击位置
                    intent.putExtra("editName", nameEdit.getText().toString());
                    intent.putExtra("certificateType", certificateTypeText.getText().toString());  // 证件类型
                    intent.putExtra("passengerType", passengerTypeText.getText().toString());  // 乘客类型
                    intent.putExtra("birthday", birthdayText.getText().toString());  // 出生日期
                    intent.putExtra("editCertificateNo", certificateNoEdit.getText().toString());  // 证件号码
                    intent.putExtra("gender", genderText.getText().toString());
                    intent.putExtra("telephoneNo", mobileNo);
                    // The bundle read back from the intent holds the same extras, so the request
                    // and the returned result carry identical values.
                    Bundle bundle = intent.getExtras();

                    if (localPos == -1) {  // 添加乘机人
                        addPassenger(bundle);
                    } else {  // 修改乘机人信息
                        modifyPassenger(bundle);
                    }

                    // Set right after posting, so the caller updates its list whether or not the
                    // server later accepts the change.
                    setResult(200, intent);
                    finish();
                }
                break;

            case R.id.ll_passenger_type:
                pickerType = 1;
                // The soft keyboard is hidden before the wheel popup is shown.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                PopupUtils.showWheelPopup(this, this,
                        AppConstants.PASSENGER_TYPE_NAMES_ZH,
                        getResources().getString(R.string.passengers_type),
                        passengerTypeIndex, 0);
                break;

            case R.id.tv_passenger_gender:
            case R.id.ll_passenger_gender:   // 男女切换
                // Flips between male and female. An empty or unexpected text starts at male.
                String genderString = genderText.getText().toString().trim();
                if (genderString.equals("男")) {
                    genderText.setText("女");
                } else if (genderString.equals("女")) {
                    genderText.setText("男");
                } else {
                    genderText.setText("男");
                }
                break;

            case R.id.rr_cerficate_type_layout:  // 证件类型选择
                pickerType = 0;
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                PopupUtils.showWheelPopup(this, this,
                        AppConstants.CERT_TYPE_NAMES, getResources().getString(R.string.certificateType),
                        certificateTypeIndex, 0);
                break;

            case R.id.ll_birthday_layout:  // 出生日期选择
                // 弹出日期选择框
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // Opens on the calendar's date: the loaded birthday, the last pick, or the current
                // day.
                SoftInputDatePickerDialog dateDialog = new SoftInputDatePickerDialog(
                        PassengerEditActivity.this, android.R.style.Theme_Holo_Light_Panel,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // Reads the date from the picker view rather than the callback
                                // arguments, then formats it as yyyy-MM-dd, the pattern
                                // loadPassenger parses.
                                calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String dateString = sdf.format(calendar.getTime());
                                birthdayText.setText(dateString);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 判断乘机人类型(成人,儿童)与生日是否匹配
     * @param passengerType
     * @return
     */
    private boolean isBirthdayMatch(String passengerType) {
        String tempBirthday = "";
        // For ID cards the birthday is characters 6 to 13 of the number, read as yyyyMMdd and
        // rewritten with dashes. This needs at least 14 characters; the IdCardUtil check runs
        // before this method.
        if ("身份证".equals(certificateTypeText.getText().toString())) {  // 如果是身份证,获取证件号码中的生日字段
            String idCardNo = certificateNoEdit.getText().toString();
            String birthdayTemp = idCardNo.substring(6, 14);
            String year = birthdayTemp.substring(0, 4);
            String month = birthdayTemp.substring(4, 6);
            String day = birthdayTemp.substring(6, birthdayTemp.length());
            tempBirthday = year + "-" + month + "-" + day;
            birthdayText.setText(tempBirthday);
        } else {
            tempBirthday = birthdayText.getText().toString();
        }
        // An empty birthday shows its own toast, and the caller then also shows the mismatch
        // toast.
        if (tempBirthday == null || "".equals(tempBirthday)) {
            ToastUtil.show(PassengerEditActivity.this, R.string.birthday_error);
            return false;
        }
        // Compares the displayed type name with the "成人", "儿童" or "婴儿" computed below. A type text
        // that was never picked cannot match.
        if (passengerType.equals(getPassengerAgeType(tempBirthday, flightDate)))
            return true;
        else
            return false;
    }

    /**
     * 根据乘客生日和出发日期判断乘客类型
     *
     * @param birthday   乘机人生日
     * @param flightDate 去程出行日期
     * @return 该乘机人的乘客类型
     */
    @SuppressLint("SimpleDateFormat")
    private String getPassengerAgeType(String birthday, String flightDate) {
        //如果去程某天为空，那么就默认是今天，目的是当出发日期没有的情况下
        if (TextUtils.isEmpty(flightDate)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            flightDate = sdf.format(date);
        } else
            flightDate = flightDate.substring(0, 10);
        // The fixed offsets assume both strings are yyyy-MM-dd: year at 0 to 4, month at 5 to 7,
        // day from 8 onward.
        int startYear = Integer.parseInt(flightDate.substring(0, 4));
        int endYear = Integer.parseInt(birthday.substring(0, 4));
        int startMonth = Integer.parseInt(flightDate.substring(5, 7));
        int endMonth = Integer.parseInt(birthday.substring(5, 7));
        String dayStartStr = flightDate.substring(8, flightDate.length());
        String dayEndStr = birthday.substring(8, birthday.length());
        int dayStart = parseLeadingInt(dayStartStr);
        int dayEnd = parseLeadingInt(dayEndStr);

        String passengerType = null;
        // A gap of more than 12 years is adult. Exactly 12 is adult only once the birthday's month
        // and day are reached on the flight day. A gap of 3 to 11 is child, and exactly 2 is child
        // once the birthday is reached. Anything lower, including a birth year after the flight
        // year, is infant. Example: a gap of 12 with flight month 5 and birth month 6 gives child.
        // The same gap with equal months and both days 10 gives adult.
        if ((startYear - endYear) > 12) { // 成人
            passengerType = "成人";
        } else if ((startYear - endYear) == 12) {
            if (startMonth > endMonth) {
                passengerType = "成人";
            } else if (startMonth == endMonth) {
                if (dayStart >= dayEnd) {
                    passengerType = "成人";
                } else {
                    passengerType = "儿童";
                }
            } else {
                passengerType = "儿童";
            }
        } else if ((startYear - endYear) > 2 && (startYear - endYear) < 12) { // 儿童
            passengerType = "儿童";
        } else if ((startYear - endYear) == 2) {
            if (startMonth > endMonth) {
                passengerType = "儿童";
            } else if (startMonth == endMonth) {
                if (dayStart >= dayEnd) {
                    passengerType = "儿童";
                } else {
                    passengerType = "婴儿";
                }
            } else {
                passengerType = "婴儿";
            }
        } else {  // 婴儿
            passengerType = "婴儿";
        }
        return passengerType;
    }

    /**
     * 去掉开头的一个0后解析为数字
     *
     * @return 解析得到的数字，如果不是数字，则抛出异常
     * @throws NumberFormatException
     */
    private int parseLeadingInt(String input) {
        // Strips one leading zero: "07" gives 7, and "00" becomes "0" and gives 0. Non-digit text
        // throws NumberFormatException.
        if (input.startsWith("0")) {
            input = input.substring(1);
        }
        return Integer.parseInt(input);
    }


    /**
     * 添加乘机人Http回调
     */
    private ResponseCallback addCallback = new ResponseCallback() {
        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject response) {
            dismissLoading();
            JsonHelper<BaseBean> helper = new JsonHelper<BaseBean>();
            BaseBean baseBean = helper.parseJson(response.toString(),
                    BaseBean.class);
            // A successful reply does nothing here. A failed reply shows the server's errorMsg, or
            // a generic add-failed toast when that is empty.
            if (!baseBean.success) {
                if (!TextUtils.isEmpty(baseBean.errorMsg)) {
                    ToastUtil.show(PassengerEditActivity.this, baseBean.errorMsg);
                } else {
                    ToastUtil.show(PassengerEditActivity.this, "添加失败！");
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();
            ToastUtil.show(PassengerEditActivity.this, "添加失败！");
        }
    };

    /**
     * 添加乘机人
     */
    private void addPassenger(Bundle bundle) {
        // Display names are turned back into codes with the same AppConstants maps the list screen
        // uses. Gender text becomes "M" or "F", and any other text is sent unchanged.
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "name", bundle.getString("editName"));
        JsonUtil.putString(json, "passengerType",
                AppConstants.PASSENGER_TYPE_CODE_MAP.get(bundle.getString("passengerType")));
        JsonUtil.putString(json, "certificateNo",
                bundle.getString("editCertificateNo"));
        JsonUtil.putString(json, "certificateType",
                AppConstants.CERT_NAME_TO_SHORT_CODE.get(bundle.getString("certificateType")));
        JsonUtil.putString(json, "telephoneNo",
                bundle.getString("telephoneNo"));
        String gender = bundle.getString("gender");
        if (gender.equals("男")) {
            gender = "M";
        } else if (gender.equals("女")) {
            gender = "F";
        }
        JsonUtil.putString(json, "gender", gender);
        JsonUtil.putString(json, "birthday", bundle.getString("birthday"));
        // Sent with addCallback, which only shows toasts on failure.
        getHttpClient().post(addCallback,"PassengerAction_add",json);
    }

    /**
     * 修改乘机人Http回调
     */
    private ResponseCallback modifyCallback = new ResponseCallback() {
        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject response) {
            dismissLoading();
            JsonHelper<BaseBean> helper = new JsonHelper<BaseBean>();
            BaseBean baseBean = helper.parseJson(response.toString(),
                    BaseBean.class);

            // Mirrors addCallback, with an update-failed message as the fallback.
            if (!baseBean.success) {
                if (!TextUtils.isEmpty(baseBean.errorMsg)) {
                    ToastUtil.show(PassengerEditActivity.this, baseBean.errorMsg);
                } else {
                    ToastUtil.show(PassengerEditActivity.this,
                            "更新失败！");
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();
            ToastUtil.show(PassengerEditActivity.this, "更新失败！");
        }
    };

    /**
     * 编辑乘机人
     */
    private void modifyPassenger(Bundle bundle) {
        JSONObject json = new JSONObject();
        // Carries the id of the passenger loaded from the extras. The remaining fields match
        // addPassenger exactly.
        JsonUtil.putInt(json, "id", passenger.getId());
        JsonUtil.putString(json, "name", bundle.getString("editName"));
        JsonUtil.putString(json, "passengerType",
                AppConstants.PASSENGER_TYPE_CODE_MAP.get(bundle.getString("passengerType")));
        JsonUtil.putString(json, "certificateNo",
                bundle.getString("editCertificateNo"));
        JsonUtil.putString(json, "certificateType",
                AppConstants.CERT_NAME_TO_SHORT_CODE.get(bundle.getString("certificateType")));
        JsonUtil.putString(json, "telephoneNo",
                bundle.getString("telephoneNo"));
        String gender = bundle.getString("gender");
        if (gender.equals("男")) {
            gender = "M";
        } else if (gender.equals("女")) {
            gender = "F";
        }
        JsonUtil.putString(json, "gender", gender);
        JsonUtil.putString(json, "birthday", bundle.getString("birthday"));
        // Sent with modifyCallback, which only shows toasts on failure.
        getHttpClient().post(modifyCallback,"PassengerAction_modify",json);
    }
}
