/*
 * Shows the privacy notice and records the user's consent. The notice text is given link styling,
 * and link positions 0 and 1 open the privacy and cookie pages in a web view. The continue button
 * is usable only while the checkbox is checked. Pressing it stores AGREE_PROTOCOL_KEY as true and
 * opens the main screen. Pressing back closes the screen only on a second press within 1.5
 * seconds.
 */
package net.brinetia.fzair.start;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zennenor.android.custom.AutoLinkStyleTextView;

import app.constant.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

public class ProtocalActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Static, so it is shared by all instances; the first back press sets it and a timer clears
     * it.
     */
    private static Boolean exitPressed = false;

    private AutoLinkStyleTextView protocolText;
    private CheckBox agreeCheckBox;
    private Button confirmButton;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_protocal;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ProtocalActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        initProtocolViews();
    }

    private void initProtocolViews() {
        protocolText= (AutoLinkStyleTextView) findViewById(R.id.tv_protocol);
        protocolText.setText(" 请您在使用蓝天出行APP之前仔细阅读以下内容。您的隐私对蓝天出行非常重要，我们十分理解也尊重它对您的重要性，并尽全力保护您的个人信息。我们建议您阅读隐私条款和Cookie政策，以充分了解其内容。一旦您选择向我们提供您的任何个人信息，我们会根据本隐私条款和Cookie政策使用这些信息。\n" +
                "如果您接受本隐私条款和Cookie政策，请勾选“我已阅读并理解隐私条款和Cookie政策”并点击“继续”以便我们为您提供线上服务。");
        protocolText.applyLinkStyle();
        protocolText.setOnClickCallBack(new AutoLinkStyleTextView.OnClickCallBack() {
            @Override
            public void onLinkClick(int pos) {
                // pos is the index of the clicked link within the text: 0 opens the privacy page
                // and 1 the cookie page, and other values do nothing.
                if (pos == 0) {
                    IntentUtils.openWebView(ProtocalActivity.this, "http://static.travel.example/mobser/policy/PrivacyPolicy.html", "隐私条款",false);
                } else if (pos == 1) {
                    IntentUtils.openWebView(ProtocalActivity.this, "http://static.travel.example/mobser/policy/CookieUsage.html", "Cookie政策",false);
                }
            }
        });

        agreeCheckBox= (CheckBox) findViewById(R.id.check_whether_agree_notice);
        confirmButton= (Button) findViewById(R.id.bt_confirm);
        //设置监听
        bindListeners();
    }

    private void bindListeners() {
        agreeCheckBox.setOnCheckedChangeListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Enabled and clickable are switched together, so the button follows the checkbox state.
        if (isChecked){
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_confirm://继续
                // Stores the consent flag; SplashActivity reads this key to decide whether to show
                // this screen again.
                PrefsUtil.putValue(ProtocalActivity.this,AppConstants.AGREE_PROTOCOL_KEY,true);
                startActivity(new Intent(this,MainFragmentActivity.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Only the back key is handled; other keys fall through to the same return value.
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                break;
        }
        return false;
    }
    private void handleBackPress() {
        // The first press shows a hint and starts a 1500 ms window.
        if (!exitPressed) {
            exitPressed = true;
            ToastUtil.show(this, R.string.reBack, Toast.LENGTH_SHORT);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread and only clears the flag, touching no views.
                    exitPressed = false;
                }
            }, 1500);
        } else {
            // A second press within the window closes the screen.
            finish();
        }
    }
}
