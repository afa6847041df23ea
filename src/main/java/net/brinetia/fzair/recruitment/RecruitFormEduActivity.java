/*
 * Lets the user edit one education entry of a recruitment application and returns it to the caller
 * as JSON. initViews reads the "json" intent extra, binds the views and pre-fills them from it.
 * Selector dialogs and date pickers write the user's choices straight into TextViews, so the views
 * hold the form state until the user saves. The title bar's end action runs validateAndCollect,
 * which copies the views into eduForm only when every required view is non-empty; returnResult
 * then serializes eduForm under the "edu" extra with RESULT_OK and finishes.
 */
package net.brinetia.fzair.recruitment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RecruitFormEduActivity extends BaseHasTopActivity {

    private EditText schoolEdit, majorEdit, englishScoreEdit, otherLanguageEdit;
    private TextView eduStatusView, eduLevelView, startTimeView, endTimeView,
            diplomaTypeView, englishTypeView;
    private View engScoreLine;
    private LinearLayout engScoreLayout;
    /**
     * Raw JSON from the launching intent; when no extra was passed it is null and fillForm leaves
     * the form blank.
     */
    private String json;
    /**
     * Result object. It is written only after validation passes, so a failed save leaves it
     * untouched.
     */
    private RecruitUserInfoBean.EduForm eduForm = new RecruitUserInfoBean.EduForm();

    @Override
    protected int getLayoutResId() {
        // Besides naming the layout, this hook sets the screen title and the save label shown on
        // the end title.
        setTopTitle(R.string.recruitform_edu, R.string.save, false);
        return R.layout.activity_recruit_form_edu;
    }

    @Override
    protected void initViews() {
        json = getIntent().getStringExtra("json");
        // bindViews must run before fillForm, because fillForm writes into the bound views.
        bindViews();
        fillForm();
    }

    private void bindViews() {
        schoolEdit = (EditText) findViewById(R.id.et_school);
        majorEdit = (EditText) findViewById(R.id.et_major);
        englishScoreEdit = (EditText) findViewById(R.id.et_english_score);
        otherLanguageEdit = (EditText) findViewById(R.id.et_other_language);

        eduStatusView = (TextView) findViewById(R.id.tv_edu_status);
        eduLevelView = (TextView) findViewById(R.id.tv_edu_level);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        diplomaTypeView = (TextView) findViewById(R.id.tv_diploma_type);
        englishTypeView = (TextView) findViewById(R.id.tv_english_type);
        engScoreLine = findViewById(R.id.line_eng_score);
        engScoreLayout = (LinearLayout) findViewById(R.id.lt_eng_score);
    }

    private void fillForm() {
        // Gson yields null for a null or empty string, so a first-time entry skips the pre-fill
        // block.
        RecruitUserInfoBean.EduForm form = new Gson().fromJson(json, RecruitUserInfoBean.EduForm.class);
        if (form != null) {
            // A null field leaves its view empty, so it still counts as unfilled for
            // validation.
            schoolEdit.setText(form.school);
            majorEdit.setText(form.major);
            eduStatusView.setText(form.graStatus);
            eduLevelView.setText(form.qualifications);
            startTimeView.setText(form.startTime);
            endTimeView.setText(form.endTime);
            diplomaTypeView.setText(form.diploma);
            englishTypeView.setText(form.languageLvl);
            englishScoreEdit.setText(form.languageGrade);
            otherLanguageEdit.setText(form.otherLanguageGrade);
        }
    }

    /**
     * The View argument is unused. The listener writes the chosen item from
     * RecruitOptions.candidateTypes into eduStatusView, and that text is later saved as graStatus.
     */
    public void actionEduStatus(View view) {
        new SelectorDialog(this, RecruitOptions.candidateTypes, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String item) {
                eduStatusView.setText(item);
            }
        });
    }

    /**
     * The chosen item from RecruitOptions.educationLevels goes into eduLevelView and is saved as
     * qualifications.
     */
    public void actionEduLevel(View view) {
        new SelectorDialog(this, RecruitOptions.educationLevels, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String item) {
                eduLevelView.setText(item);
            }
        });
    }

    /**
     * The picker opens on the current date. onDateSet reads the date back from the DatePicker
     * widget rather than from the callback arguments, then formats it as yyyy-MM-dd with a
     * zero-padded month and day.
     */
    public void actionStartTime(View view) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        // DatePicker and Calendar both count months from zero, so the values pass
                        // straight through. The formatter prints them one-based, so month index 2
                        // and day 5 come out as "-03-05".
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String dateString = formatter.format(calendar.getTime());
                        startTimeView.setText(dateString);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Same flow as actionStartTime, but the result goes into endTimeView. Each picker starts from
     * today, not from the date already shown.
     */
    public void actionEndTime(View view) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String dateString = formatter.format(calendar.getTime());
                        endTimeView.setText(dateString);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The item chosen from RecruitOptions.diplomaTypes goes into diplomaTypeView and is saved as
     * diploma.
     */
    public void actionDiplomaType(View view) {
        new SelectorDialog(this, RecruitOptions.diplomaTypes, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String item) {
                diplomaTypeView.setText(item);
            }
        });
    }

    /**
     * Besides recording the English level, this toggles the score row. Any item other than the two
     * literal options compared below shows the score divider and layout, and those two hide them.
     */
    public void actionEngLevel(View view) {
        new SelectorDialog(this, RecruitOptions.englishLevels, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String item) {
                englishTypeView.setText(item);
                // The exact option text is compared. If the option list offered those choices with
                // different text, the score row would stay visible for them. fillForm never
                // changes this visibility, so a pre-filled level leaves the row in its layout
                // state.
                if (!item.equals("其它") && !item.equals("无")) {
                    engScoreLine.setVisibility(View.VISIBLE);
                    engScoreLayout.setVisibility(View.VISIBLE);
                } else {
                    engScoreLine.setVisibility(View.GONE);
                    engScoreLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onEndTitleClick() {
        super.onEndTitleClick();
        // The parent's end-title handling runs first, then the form is checked.
        validateAndCollect();
    }

    /**
     * The eight required views are checked in order, and only the first empty one is reported by a
     * toast. The English score and other-language fields are never required. Returns true only
     * after returnResult has run.
     */
    private boolean validateAndCollect() {
        if (TextUtils.isEmpty(schoolEdit.getText().toString())) {
            ToastUtil.show(this, "请填写毕业院校", 200);
        } else if (TextUtils.isEmpty(majorEdit.getText().toString())) {
            ToastUtil.show(this, "请填写专业", 200);
        } else if (TextUtils.isEmpty(eduStatusView.getText().toString())) {
            ToastUtil.show(this, "请选择毕业情况", 200);
        } else if (TextUtils.isEmpty(eduLevelView.getText().toString())) {
            ToastUtil.show(this, "请选择毕业学历", 200);
        } else if (TextUtils.isEmpty(startTimeView.getText().toString())) {
            ToastUtil.show(this, "请选择起始日期", 200);
        } else if (TextUtils.isEmpty(endTimeView.getText().toString())) {
            ToastUtil.show(this, "请选择结束时间", 200);
        } else if (TextUtils.isEmpty(diplomaTypeView.getText().toString())) {
            ToastUtil.show(this, "请选择毕业证类型", 200);
        } else if (TextUtils.isEmpty(englishTypeView.getText().toString())) {
            ToastUtil.show(this, "请选择英语等级", 200);
        } else {
            // Text is read from the views without trimming, so input made only of spaces passes
            // the emptiness checks and is saved as typed.
            eduForm.school = schoolEdit.getText().toString();
            eduForm.major = majorEdit.getText().toString();
            eduForm.qualifications = eduLevelView.getText().toString();
            eduForm.startTime = startTimeView.getText().toString();
            eduForm.endTime = endTimeView.getText().toString();
            eduForm.diploma = diplomaTypeView.getText().toString();
            eduForm.languageLvl = englishTypeView.getText().toString();
            eduForm.languageGrade = englishScoreEdit.getText().toString();
            eduForm.languageGrade = englishScoreEdit.getText().toString();
            eduForm.otherLanguageGrade = otherLanguageEdit.getText().toString();
            eduForm.graStatus = eduStatusView.getText().toString();

            returnResult();
            return true;
        }
        return false;
    }

    private void returnResult() {
        // The whole eduForm is serialized, including optional fields left as empty strings.
        // finish() ends the screen right after the result is set.
        String eduJson = new Gson().toJson(eduForm);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("edu", eduJson);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
