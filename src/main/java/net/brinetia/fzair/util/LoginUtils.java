/*
 * Judges the login state by whether both the ACCOUNT and TOKEN keys are present through PrefsUtil.
 * Depending on the call, it reports that state, shows a dialog offering login, or sends the user
 * straight to LoginActivity. In the dialog, confirm opens LoginActivity and then closes the
 * dialog; cancel only closes it.
 */
package net.brinetia.fzair.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennenor.android.custom.CustomDialog;

import net.brinetia.fzair.R;
import net.brinetia.fzair.start.LoginActivity;

public class LoginUtils {

    //判断登录状态，当showDialog为true时，未登录状态将下发提示登录的Dialog
    public static boolean isLoggedIn(Context context, boolean showDialog){
        // Only the presence of the two keys is checked, not their stored values.
        if(PrefsUtil.contains(context, "ACCOUNT")&&PrefsUtil.contains(context, "TOKEN")){//已经登录状态
            return true;
        }else {//未登录状态
            if(showDialog){//是否弹出提示登录对话框
                showLoginDialog(context);
            }
        }
        return false;
    }

    //判断登录状态，当前未登录将把页面转到登录界面，并且返回false
    public static boolean requireLogin(Context context){
        if(PrefsUtil.contains(context, "ACCOUNT")&&PrefsUtil.contains(context, "TOKEN")){//已经登录状态
            return true;
        }else {//未登录状态
            // LoginActivity is started, yet false is still returned, so the caller can stop its
            // own action.
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return false;
    }

    private static void showLoginDialog(final Context context) {
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        final CustomDialog updateDialog = new CustomDialog(((Activity)context), R.layout.layout_islogin_dialog, R.style.normal_theme_dialog);
        TextView cancelButton = (TextView) updateDialog.findViewById(R.id.tv_cancel);
        TextView loginButton = (TextView) updateDialog.findViewById(R.id.tv_confirm);
        updateDialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到登录页
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                updateDialog.dismiss();
            }
        });
    }

}
