// Stand-in for the app's WeChat Pay task (billing, over the WeChat OpenSDK): no WeChat here, so the
// payment is reported failed on the main thread unless a test has called answerPaidForTest(true).
package net.brinetia.fzair.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WxPayTask {
    public interface WxPayCallback {
        void onPaySuccess();

        void onPayFailure(String errorMsg);
    }

    private static volatile boolean paidForTest;
    private final String orderInfo;
    private final WxPayCallback callback;

    public WxPayTask(Activity activity, String orderInfo, WxPayCallback callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Returns false when there is no order to pay; else the result comes to the callback. */
    public boolean execute() {
        if (orderInfo == null || orderInfo.isEmpty()) return false;
        boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) callback.onPaySuccess();
            else callback.onPayFailure("微信支付不可用，未付款");
        });
        return true;
    }
}
