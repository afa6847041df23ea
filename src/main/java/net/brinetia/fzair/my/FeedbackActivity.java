/*
 * Collects a free-text suggestion and posts it as JSON under the key "suggestion" to the
 * SuggestionAction_suggest action through the base class HTTP client. The reply arrives in
 * onSuccess, which shows a thank-you toast and closes the screen only when the response's success
 * field is the string "true". The submit button is the only click that is handled.
 */
package net.brinetia.fzair.my;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 用户反馈
 *
 */
public class FeedbackActivity extends BaseHasTopActivity implements View.OnClickListener {

    private EditText suggestionEdit;
    private Button submitButton;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.feedback, -1, false);
        return R.layout.activity_my_feedback;
    }

    @Override
    protected void initViews() {
        suggestionEdit = (EditText) findViewById(R.id.et_suggestion);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    private void submitSuggestion() {
        JSONObject jObj  = new JSONObject();
        String suggestion = suggestionEdit.getText().toString();
        // The length counts UTF-16 chars, so 500 are sent and 501 are refused with a toast and no
        // request. An empty suggestion is not blocked here.
        if(suggestion.length()>500){
            ToastUtil.show(this, getResources().getString(R.string.wenzi_nomore));
            return;
        }
        JsonUtil.putString(jObj,"suggestion",suggestion);
        getHttpClient().post(this, "SuggestionAction_suggest", jObj);
    }

    @Override
    public void onSuccess(JSONObject data) {
        super.onSuccess(data);
        String success = JsonUtil.getString(data, "success");
        // The screen closes only when the server accepted the suggestion; otherwise the text stays.
        if ("true".equals(success)) {
            ToastUtil.show(this, getResources().getString(R.string.commit_suggest));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitSuggestion();
                break;
            default:
                break;
        }
    }

}
