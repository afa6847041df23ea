/*
 * Shows the contact-us screen and places a phone call through PhoneCallHelper when its row is
 * tapped. The top title is set inside getLayoutResId before the layout id is returned, and
 * initViews wires the single click handler.
 */
package net.brinetia.fzair.my;

import android.view.View;
import android.widget.RelativeLayout;

import com.zennenor.android.custom.PhoneCallHelper;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;

/**
 * 联系我们
 *
 */
public class ContactUsActivity extends BaseHasTopActivity {
    private RelativeLayout contactUsLayout;
    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.contact_us, -1, false);
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initViews() {
        contactUsLayout = (RelativeLayout)findViewById(R.id.rlt_contact_us);
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCallHelper call = new PhoneCallHelper();
                call.callPhone(ContactUsActivity.this);
            }
        });
    }

}
