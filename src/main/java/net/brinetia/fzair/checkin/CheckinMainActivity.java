/*
 * Shows the check-in home as a tab host with two tabs, MyCheckinTicketFragment and
 * CheckinByTicketNoFragment, under a tinted status bar. onCreate sets the layout and then builds
 * the tabs before the status bar. That order matters because initStatusBar uses topMenuLayout,
 * which initTabs looks up. The tint helper is released in onDestroy.
 */
package net.brinetia.fzair.checkin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import statusbar.SystemBarTint;

import com.zennenor.android.custom.JFragmentTabHost;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.IntentUtils;

/**
 * 网上值机
 * 
 */
public class CheckinMainActivity extends FragmentActivity 
{
	private JFragmentTabHost tabHost;
	private RelativeLayout topMenuLayout;

	private SystemBarTint statusBarTint;

	/**
	 * Paired with tabTitles by index; each title is also its tab's tag.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] tabFragments = {MyCheckinTicketFragment.class,
			CheckinByTicketNoFragment.class};
	private String[] tabTitles = new String[]{"我的机票", "按票号办理"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_main);
		initTabs();
		initStatusBar();
	}

	private void initTabs() {
		tabHost = (JFragmentTabHost) findViewById(android.R.id.tabhost);
		topMenuLayout = (RelativeLayout) findViewById(R.id.lt_menu_top);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// 添加Tab标签
		View v;
		for (int i = 0; i < tabTitles.length; i++) {
			v = LayoutInflater.from(this).inflate(R.layout.layout_toptab_item, null);
			((TextView) v.findViewById(R.id.tv_tab)).setText(tabTitles[i]);
			// Each tab gets its own inflated indicator view and a fragment class, and no
			// arguments.
			tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(v), tabFragments[i],  null);
		}
		// Opens on the first tab, which is "我的机票".
		tabHost.setCurrentTabByTag(tabTitles[0]);
	}

	private void initStatusBar() {
		statusBarTint = SystemBarTint.with(this);
		statusBarTint.statusBarColor(getResources().getColor(R.color.transparent_b)).titleBar(topMenuLayout).init();
	}

	/**
	 * actionBack and actionCheckinHistory take a View so they can act as click handlers; the
	 * second one opens CheckinCancelActivity.
	 */
	public void actionBack(View v) {
		finish();
	}

	public void actionCheckinHistory(View v) {
		IntentUtils.startActivity(this, CheckinCancelActivity.class, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is created in onCreate, so it can still be null here only if creation did not
		// get that far.
		if (statusBarTint != null) {
			statusBarTint.destroy();
		}
	}

}
