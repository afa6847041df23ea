/*
 * Shows the signed-in user's name, phone and head picture, and sends taps on its rows to the
 * order, passenger, contact, password and followed-flight screens or to logout. On each onResume
 * it fills the text from cached preferences and posts UserAction_myInfo; that answer refreshes the
 * views and the USERNAME, MOBILE and USER_HEAD preferences. The info request and the
 * followed-flight request both answer through the one onSuccess. The flags infoPending and
 * followMode decide which answer is which, and they hold the follow request back until the info
 * request has answered or failed.
 */
package net.brinetia.fzair.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.zennenor.android.custom.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.business.order.BusinessOrderListActivity;
import net.brinetia.fzair.dynamic.DynamicFocusFlightActivity;
import net.brinetia.fzair.my.CommonContactListActivity;
import net.brinetia.fzair.my.PassengerListActivity;
import net.brinetia.fzair.my.order.FlightOrderListActivity;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity implements
        View.OnClickListener {

    private RelativeLayout orderLayout, userInfoLayout, pwdLayout,
            mileageLayout, couponLayout, vipLayout, passengerLayout,
            contactLayout;
    private RelativeLayout logoutLayout, followLayout;
    private RelativeLayout businessLayout;
    private RelativeLayout returnLayout;
    private TextView userNameView, userTelView;
    private RoundedImageView headImage;

    /**
     * Sent as the "result" extra by openUserInfo; PersonalInfomationActivity.loadUserInfo fetches
     * the info itself when that extra is empty.
     */
    private String resultJson = "";

    private String name;
    private String mobileNo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal_center;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 从PrefsUtil中读取用户信息
        if (userNameView != null) {
            // Runs only once the views are bound; the cached name shows at once while the refresh
            // below is still waiting for the server.
            if (PrefsUtil.contains(PersonalCenterActivity.this, "USERNAME")) {
                userNameView.setText(PrefsUtil.getValue(PersonalCenterActivity.this, "USERNAME", "").toString());
            }
        }
        // 刷新用户信息
        refreshUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initView() {
        bindViews();
    }

    private void bindViews() {
        headImage = (RoundedImageView) findViewById(R.id.img_head);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userTelView = (TextView) findViewById(R.id.tv_user_tel);
        orderLayout = (RelativeLayout) findViewById(R.id.rr_order);// 我的订单
        userInfoLayout = (RelativeLayout) findViewById(R.id.rr_user_info);// 个人信息
        mileageLayout = (RelativeLayout) findViewById(R.id.rr_licheng);// 里程
        couponLayout = (RelativeLayout) findViewById(R.id.rr_coupon);// 代金券
        vipLayout = (RelativeLayout) findViewById(R.id.rr_vip);// 会员
        passengerLayout = (RelativeLayout) findViewById(R.id.rr_passenger);// 乘机人
        contactLayout = (RelativeLayout) findViewById(R.id.rr_contact);// 联系人
        returnLayout = (RelativeLayout) findViewById(R.id.rr_return);// 返回
        logoutLayout = (RelativeLayout) findViewById(R.id.rr_logout);// 退出
        pwdLayout = (RelativeLayout) findViewById(R.id.rr_pwd);// 修改密码
        followLayout = (RelativeLayout) findViewById(R.id.rr_follow);// 关注
        businessLayout = (RelativeLayout) findViewById(R.id.rr_business);// 公务订单

        userInfoLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        mileageLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        passengerLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        returnLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
    }

    // 需要有网络刷新的用户信息
    private void refreshUserInfo() {
        // 从PrefsUtil中读取用户信息
        if (PrefsUtil.contains(PersonalCenterActivity.this, "USERNAME")) {
            userNameView.setText(PrefsUtil.getValue(PersonalCenterActivity.this, "USERNAME", "")
                    .toString());
        }
        userTelView.setText(PrefsUtil.getValue(PersonalCenterActivity.this, "MOBILE", "").toString());

        JSONObject jsonObject = new JSONObject();
        // Set before posting, so a follow tap during this request is held back by
        // requestFollowList, and onSuccess treats the next answer as the info answer.
        infoPending = true;
        request().post(this, "UserAction_myInfo", jsonObject);
    }

    /**
     * Set when the user asks for followed flights, and cleared once that list's answer has been
     * handed to DynamicFocusFlightActivity.
     */
    private boolean followMode = false;

    // True while the info request has not answered; the follow request waits for it.
    private boolean infoPending = false;

    /**
     * Example: a tap while the info request is open only sets followMode. The info answer then
     * clears infoPending and calls back here, which posts FlightAction_myAttention. Its answer
     * reaches onSuccess with followMode set and infoPending clear, so the flight screen opens.
     */
    private void requestFollowList() {
        followMode = true;
        if (infoPending) {
            return; // posted once the info response has been handled
        }

        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "param", "");

        requestWithLoading().post(this, "FlightAction_myAttention",
                json);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);

        // With no info request open, an answer received while followMode is set is taken as the
        // followed-flight list and passed on raw as the "json" extra.
        if (followMode && !infoPending) {
            followMode = false;

            Intent intent = new Intent(this,
                    DynamicFocusFlightActivity.class);

            intent.putExtra("json", jsonObject.toString());
            startActivity(intent);
            return;
        }

        // Any other answer is handled as the info answer, which ends the wait that
        // requestFollowList checks.
        infoPending = false;

        // The views and preferences change only when success reads "true"; otherwise they keep the
        // cached values.
        if (JsonUtil.getString(jsonObject, "success").equals("true")) {
            JSONObject resultJsonObj = JsonUtil.getJsonObject(jsonObject, "result");

            name = JsonUtil.getString(resultJsonObj, "name");
            mobileNo = JsonUtil.getString(resultJsonObj, "mobileNo");
            String url = JsonUtil.getString(resultJsonObj, "url");

            try {
                // URLDecoder turns each "+" into a space and each %2B into "+", and the "+" left
                // afterwards are encoded again below so the image URL keeps its literal plus
                // signs. Example: a%2Bb.jpg decodes to a+b.jpg, is stored that way in USER_HEAD,
                // and loads as a%2Bb.jpg.
                url = URLDecoder.decode(url, "UTF-8");
                if (!TextUtils.isEmpty(url)) {
                    // Stored decoded; PersonalInfomationActivity.loadHeadImage makes the same "+"
                    // replacement when it reads the value back.
                    PrefsUtil.putValue(this, "USER_HEAD", url);
                    url = url.replace("+", "%2B");

                    ImageLoader.getInstance().displayImage(url, headImage);

                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            userNameView.setText(name);
            userTelView.setText(mobileNo);

            // Cached so that the next onResume can show them before the server answers.
            PrefsUtil.putValue(this, "USERNAME", name);
            PrefsUtil.putValue(this, "MOBILE", mobileNo);

        }

        // A follow tap that came while this info request was open is posted now.
        if (followMode) {
            requestFollowList();
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        // A failed info request does not hold back a follow request waiting for it.
        if (infoPending) {
            // While an info request is open, a failure is taken as its failure and ends the wait;
            // a follow request held back by it is then posted.
            infoPending = false;
            if (followMode) {
                requestFollowList();
            }
        }
    }

    // 跳转到个人信息
    private void openUserInfo() {
        Intent userIntent = new Intent(PersonalCenterActivity.this,
                PersonalInfomationActivity.class);
        userIntent.putExtra("result", resultJson.toString());
        startActivity(userIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rr_return: // 返回

                finish();
                break;
            case R.id.rr_user_info: // 查看个人信息
                openUserInfo();
                break;

            case R.id.rr_pwd: // 修改密码
                openResetPassword();
                break;

            case R.id.rr_follow: // 我关注的航班

                requestFollowList();

                break;

            case R.id.rr_order: // 我的订单

                startActivity(new Intent(PersonalCenterActivity.this,
                        FlightOrderListActivity.class));

                break;
            case R.id.rr_business: // 公务订单

                startActivity(new Intent(PersonalCenterActivity.this,
                        BusinessOrderListActivity.class));

                break;
            case R.id.rr_passenger: // 乘客 联系人

                startActivity(new Intent(PersonalCenterActivity.this,
                        PassengerListActivity.class));
                break;

            case R.id.rr_contact:

                Intent intent = new Intent(PersonalCenterActivity.this,
                        CommonContactListActivity.class);
                intent.putExtra("label", 0);

                startActivity(intent);
                break;

            case R.id.rr_logout: // 注销登录
                logout();
                break;

        }
    }

    // 注销
    private void logout() {
        // Removes the cached name, account, password, token, gesture lock, head picture and the
        // last flight and contact entries before going to the home screen.
        PrefsUtil.remove(this, "USERNAME");
        PrefsUtil.remove(this, "ACCOUNT"); // 用户名
        PrefsUtil.remove(this, "gesture_lock"); // 手势密码
        PrefsUtil.remove(this, "PASSWORD"); // 密码
        PrefsUtil.remove(this, "TOKEN"); // 令牌
        PrefsUtil.remove(this, "USER_HEAD");

        PrefsUtil.remove(this, "last_air_info"); // 清除缓存的上一次的航班信息
        PrefsUtil.remove(this, "last_contacts_info"); // 清除缓存的上一次的联系人信息

        // 跳到首页
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainFragmentActivity in the task, so
        // back does not lead into the personal screens; finish() below also closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void openResetPassword() {
        Intent intent = new Intent(PersonalCenterActivity.this,
                ResetPasswordActivity.class);
        // With CLEAR_TOP, activities above an existing ResetPasswordActivity in the task are
        // finished instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
