/*
 * Bottom-anchored, full-width dialog listing integral entries through IntegralAdapter.
 */
package com.zennenor.android.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.IntegralAdapter;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.util.ScreenUtil;

public class IntegralDetailDialog extends Dialog {

    public IntegralDetailDialog(Context context, int theme, List<OrderDetailBean.IntegralBean> integralList) {
        super(context, theme);

        this.setContentView(R.layout.dialog_list_bottom);

        ListView listView = (ListView) findViewById(R.id.lv_integral);
        IntegralAdapter adapter = new IntegralAdapter(context, integralList);
        listView.setAdapter(adapter);

        //设置弹框宽高及位置
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.getScreenWidth(context);
        // The height is capped only for more than four entries: five entries on a 1920-pixel-tall
        // screen give 960, while four or fewer keep the window's default height. The list must not
        // be null, since its size is read here.
        if (integralList.size() > 4) {
            params.height = ScreenUtil.getScreenHeight(context) / 2;
        }
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

}
