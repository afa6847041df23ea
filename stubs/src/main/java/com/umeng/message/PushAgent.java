// Stand-in for Umeng Push PushAgent: no push service here, so push is never enabled and a message
// arrives only when a test hands one to deliverForTest.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Hands the message to the registered handler, as an arriving notification message. */
    public void deliverForTest(Context context, UMessage message) {
        messageHandler.dealWithNotificationMessage(context, message);
    }
}
