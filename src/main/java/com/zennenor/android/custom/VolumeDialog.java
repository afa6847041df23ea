/*
 * Shows a voice-input prompt dialog that switches between two states: listening, with a volume
 * icon whose image follows the current level, and progress. The constructor only builds the dialog
 * and looks up its views. showListening shows the dialog, and setVolumeLevel swaps the level
 * image. showProgress hides the listening views in favour of the progress layout but does not show
 * the dialog itself, and dismissDialog closes it.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 音量对话框
 */
public class VolumeDialog {
    // 对话框外层View
    private CustomDialog dialog;
    //听取提示：
    private TextView listeningText;
    //音量数值图标
    private ImageView volumeValueImage;
    //进度条布局
    private FrameLayout progressLayout;
    //音量图标
    private ImageView volumeImage;
    private Context context;

    /**
     * context must be an Activity, because CustomDialog is built from it with a cast.
     */
    public VolumeDialog(Context context) {
        this.context = context;
        dialog = new CustomDialog((Activity) context, R.layout.layout_volume_dialog, R.style.AlertDialogStyle);
        listeningText = (TextView) dialog.findViewById(R.id.tv_listening);
        volumeValueImage = (ImageView) dialog.findViewById(R.id.img_volume_value);
        progressLayout = (FrameLayout) dialog.findViewById(R.id.flt_progress);
        volumeImage = (ImageView) dialog.findViewById(R.id.img_volume);
    }

    /**
     * 设置音量等级
     * 根据音量图片等级显示对应的正确图片
     */
    public void setVolumeLevel(int volume) {
        // Buckets the volume by tens with integer division: 0–9 shows level 1, 10–19 level 2,
        // 20–29 level 3 and 30–39 level 4. For example, 27/10 = 2 picks the third image. Values of
        // 40 or more leave the current image unchanged. Java division truncates toward zero, so -5
        // also maps to case 0.
        switch (volume / 10) {
            case 0:
                //音量等级1
                volumeValueImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_volume1));
                break;
            case 1:
                //音量等级2
                volumeValueImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_volume2));
                break;
            case 2:
                //音量等级3
                volumeValueImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_volume3));
                break;
            case 3:
                //音量等级4
                volumeValueImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_volume4));
                break;
            default:
                break;
        }
    }

    public void showListening() {
        if (null == dialog) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        listeningText.setVisibility(View.VISIBLE);
        volumeValueImage.setVisibility(View.VISIBLE);
        volumeImage.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * 关闭语音输入提示框
     */
    public void dismissDialog() {
        if (null == dialog) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // This only changes visibility; call showListening first if the dialog is not already on
        // screen.
        progressLayout.setVisibility(View.VISIBLE);
        listeningText.setVisibility(View.GONE);
        volumeValueImage.setVisibility(View.GONE);
        volumeImage.setVisibility(View.GONE);
    }
}
