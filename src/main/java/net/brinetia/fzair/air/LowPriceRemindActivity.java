/*
 * Shows the lowest-price reminder screen, setting its top title while the layout id is returned;
 * initViews does nothing.
 */
package net.brinetia.fzair.air;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;

/**
 * 最低价提醒
 */
public class LowPriceRemindActivity extends BaseHasTopActivity {

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.lowprice, -1, false);
		return R.layout.activity_air_lowprice_remind;
	}

	@Override
	protected void initViews() {
		
	}
}
