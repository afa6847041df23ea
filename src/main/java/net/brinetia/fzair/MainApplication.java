/*
 * Sets up process-wide state at startup: keeps a static reference to itself, initializes the
 * shared image loader with its default configuration, and registers a push message handler that
 * copies each arriving notification's title and text into the static notice fields.
 */
package net.brinetia.fzair;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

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
        // 推送消息到达时保存标题与内容，由更多页展示
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage message) {
                // Each message overwrites the previous one, so only the latest notification is
                // kept.
                noticeTitle = message.title;
                noticeContent = message.text;
            }
        });
    }
}
