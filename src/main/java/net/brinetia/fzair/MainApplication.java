package net.brinetia.fzair;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

public class MainApplication extends Application {

    public static MainApplication instance;
    public static ImageLoader imageLoader;
    public static PushAgent pushAgent;
    /**
     * 推送通知的标题与内容，首页展示后清空
     */
    public static String noticeTitle = "", noticeContent = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        pushAgent = PushAgent.getInstance(this);
    }
}
