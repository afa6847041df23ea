/*
 * Hosts two fragments in one container and switches between them with a tab group, keeping both
 * alive by showing one and hiding the other. A third tab opens a separate activity instead of a
 * page. Back presses go to a registered listener while the web page is showing, and permission
 * results are passed on to the home fragment.
 */
package net.brinetia.fzair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import app.constant.UrlConstants;

/**
 * 主框架：首页与网页两个标签，“更多”打开 MainActivity 的菜单与功能入口
 */
public class MainFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private Fragment homeFragment, webFragment;
    private BackPressListener backPressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        // After recreation the fragment manager has already restored both fragments, so they are
        // looked up by tag rather than added a second time.
        if (savedInstanceState != null) {
            homeFragment = getSupportFragmentManager().findFragmentByTag("home");
            webFragment = getSupportFragmentManager().findFragmentByTag("web");
        }
        // If either is missing, both are created fresh, with the web page hidden so home shows
        // first.
        if (homeFragment == null || webFragment == null) {
            homeFragment = new HomeFragment();
            webFragment = new FZAirPlayerFragment();
            Bundle args = new Bundle();
            args.putString("url", UrlConstants.ONE_YUAN_ACTIVITY_URL);
            webFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, homeFragment, "home").add(R.id.fl_content, webFragment, "web").hide(webFragment).commit();
        }
        ((RadioGroup) findViewById(R.id.rg_tab)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_more) {
            // Checking home again fires this listener with the home id, which shows the home page,
            // so the More tab never stays selected.
            group.check(R.id.rb_home);
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        boolean web = checkedId == R.id.rb_web;
        getSupportFragmentManager().beginTransaction()
                .show(web ? webFragment : homeFragment).hide(web ? homeFragment : webFragment).commit();
    }

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The listener can call performDefaultBack to fall back to normal Back handling.
        if (backPressListener != null && webFragment.isVisible()) {
            backPressListener.onBackPressed();
        } else {
            performDefaultBack();
        }
    }

    public void performDefaultBack() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
