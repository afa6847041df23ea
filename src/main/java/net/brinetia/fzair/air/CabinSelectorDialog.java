/*
 * Shows a full-width picker dialog at the bottom of the screen that lists cabin names from a
 * string-array resource and passes the chosen cabin's code and name to a callback. The constructor
 * sizes and places the window, then calls initViews, which wires the two buttons and fills the
 * wheel. Names and codes are parallel arrays matched by index. The wheel listener writes
 * selectedIndex and the confirm button reads it; it is the only state they share.
 */
package net.brinetia.fzair.air;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;

import net.brinetia.fzair.R;

/**
 * 选择舱位的对话框
 */
public class CabinSelectorDialog extends Dialog {
    private TextView cancelText;
    private TextView confirmText;
    private LoopView loopView;

    private OnCabinSelectedListener listener;
    private Context context;
    private int selectedIndex = 0;

    private String[] cabinCodes;
    private String[] cabinNames;


    /**
     * Takes an Activity because its window manager supplies the display size, which sets both the
     * content height and the window width. The listener must be non-null, because confirm calls it
     * without a check.
     */
    public CabinSelectorDialog(Activity activity, OnCabinSelectedListener listener) {
        super(activity, R.style.Theme_dialog);
        context = activity;
        this.listener = listener;
        LayoutInflater inflater = getLayoutInflater();
        View v= inflater.inflate(R.layout.dialog_cabin_selector,null);
        setContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, activity.getWindowManager().getDefaultDisplay().getHeight()));
        Window window = this.getWindow();
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();// 设置显示位置,为底部
        this.onWindowAttributesChanged(wl);
        Display d = activity.getWindowManager().getDefaultDisplay(); //设置宽度
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
        this.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        initViews();
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both arrays at the same index, so cabin_type_code must list a code for
                // each cabin_type entry, in the same order. The callback runs before dismiss.
                listener.onCabinSelected(cabinCodes[selectedIndex], cabinNames[selectedIndex]);
                dismiss();
            }
        });

        loopView = (LoopView) findViewById(R.id.lv_selector);
        ArrayList<String> items = new ArrayList<>();
        cabinNames = context.getResources().getStringArray(R.array.cabin_type);
        cabinCodes = context.getResources().getStringArray(R.array.cabin_type_code);
        // Wheel position i maps to index i of both cabinNames and cabinCodes, which is why the
        // listener can store the raw position.
        for(int i=0;i<cabinNames.length;i++){
            items.add(cabinNames[i]);
        }
        loopView.b();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                selectedIndex = i;
            }
        });
        loopView.setItems(items);
        // Starts on index 5, so cabin_type must have at least six entries.
        loopView.setCurrentPosition(5);
        // Matches the wheel's starting position, so confirming without scrolling returns the sixth
        // entry's code and name.
        selectedIndex = 5;
        loopView.setTextSize(20);
    }

    public interface OnCabinSelectedListener {
        void onCabinSelected(String code, String name);
    }
}
