/*
 * Shows the statement page and, on submit, posts the RecruitUserInfoBean received in the "json"
 * extra to ResumAction_update. actionSubmit turns its param field into JSON through Gson and then
 * org.json. A reply whose success field is the string true shows a toast and returns to
 * RecruitListActivity.
 */
package net.brinetia.fzair.recruitment;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.RecruitUserInfoBean;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应聘声明：阅读声明后提交 RecruitFormActivity 收集的报名信息
 */
public class RecruitStatementActivity extends BaseHasTopActivity {

    private RecruitUserInfoBean userInfo;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.recruit_statement, -1, false);
        return R.layout.activity_recruit_statement;
    }

    @Override
    protected void initViews() {
        // getExtras must not be null: starting this screen without the "json" extra throws here.
        userInfo = (RecruitUserInfoBean) getIntent().getExtras().getSerializable("json");
    }

    public void actionSubmit(View v) {
        try {
            // The Gson string is parsed again into a JSONObject for the client; a JSONException
            // there is only printed, and then the tap sends nothing.
            getHttpClient().post(this, "ResumAction_update", new JSONObject(new Gson().toJson(userInfo.param)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        if ("true".equals(JsonUtil.getString(json, "success"))) {
            ToastUtil.show(this, "报名成功", 500);
            Intent intent = new Intent(this, RecruitListActivity.class);
            // CLEAR_TOP brings an existing RecruitListActivity forward and removes the screens
            // above it, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
