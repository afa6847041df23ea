/*
 * Edits the work-history part of a recruitment form: previous company, crew position, job status,
 * technical level and flying hours. initViews pre-fills the views from the "json" extra, and two
 * selector dialogs fill the position and status TextViews. The title bar's end action collects all
 * five views into workForm and returns its JSON under "work" with RESULT_OK. Nothing is validated,
 * so fields left blank come back as empty strings.
 */
package net.brinetia.fzair.recruitment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennenor.android.custom.SelectorDialog;
import com.google.gson.Gson;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.RecruitUserInfoBean;

public class RecruitFormWorkActivity extends BaseHasTopActivity {

    private String json;
    private EditText historyEdit, techLevelEdit, flyHourEdit;
    private TextView flyPositionView, jobStatusView;
    private RecruitUserInfoBean.WorkForm workForm = new RecruitUserInfoBean.WorkForm();

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.recruitform_work, R.string.save, false);
        return R.layout.activity_recruit_form_work;
    }

    @Override
    protected void initViews() {
        // Read before fillForm parses it; null when the caller passed no extra.
        json = getIntent().getStringExtra("json");
        bindViews();
        fillForm();
    }

    private void bindViews() {
        historyEdit = (EditText) findViewById(R.id.et_fly_history);
        techLevelEdit = (EditText) findViewById(R.id.et_tech_level);
        flyHourEdit = (EditText) findViewById(R.id.et_fly_hour);

        jobStatusView = (TextView) findViewById(R.id.tv_form_job_status);
        flyPositionView = (TextView) findViewById(R.id.tv_fly_position);
    }

    private void fillForm() {

        // Gson returns null when there is no JSON, which leaves every view blank.
        RecruitUserInfoBean.WorkForm form = new Gson().fromJson(json, RecruitUserInfoBean.WorkForm.class);
        if (form != null) {
            // A null field shows as the text "null".
            historyEdit.setText(form.company + "");
            flyPositionView.setText(form.duty + "");
            jobStatusView.setText(form.jobCondition + "");
            techLevelEdit.setText(form.techLvl + "");
            flyHourEdit.setText(form.workTime + "");
        }

    }

    /**
     * The item chosen from RecruitOptions.crewPositions goes into flyPositionView and is saved as
     * duty.
     */
    public void actionFlyPosition(View view) {
        new SelectorDialog(this, RecruitOptions.crewPositions, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String item) {
                flyPositionView.setText(item);
            }
        });
    }

    /**
     * The item chosen from RecruitOptions.employmentStates goes into jobStatusView and is saved as
     * jobCondition.
     */
    public void actionJobStatus(View view) {
        new SelectorDialog(this, RecruitOptions.employmentStates, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String item) {
                jobStatusView.setText(item);
            }
        });
    }

    @Override
    protected void onEndTitleClick() {
        super.onEndTitleClick();
        // collectForm must run before returnResult, which serializes whatever workForm holds at
        // that moment. Nothing is checked, so saving closes the screen whatever the form holds.
        collectForm();
        returnResult();
    }

    /**
     * The view names differ from the bean fields: historyEdit feeds company and flyHourEdit feeds
     * workTime.
     */
    private void collectForm() {
        workForm.company = historyEdit.getText().toString();
        workForm.duty = flyPositionView.getText().toString();
        workForm.jobCondition = jobStatusView.getText().toString();
        workForm.techLvl = techLevelEdit.getText().toString();
        workForm.workTime = flyHourEdit.getText().toString();
    }

    private void returnResult() {
        String body = new Gson().toJson(workForm);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("work", body);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
