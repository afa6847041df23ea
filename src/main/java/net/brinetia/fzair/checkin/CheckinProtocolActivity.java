/*
 * Shows the check-in service notice screen: it sets the title and the layout, and binds no views.
 */
package net.brinetia.fzair.checkin;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;

/**
 * 网上办理值机手续须知
 *
 */
public class CheckinProtocolActivity extends BaseHasTopActivity {
	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.safety_protocol, -1, true);
		return R.layout.activity_air_checkin_safety_protocol;
	}

	@Override
	protected void initViews() {
	}

}
