// Stand-in for iFlytek MSC SpeechUnderstander: there is no speech service here, so init and every
// start report ERROR_COMPONENT_NOT_INSTALLED (to the listeners on the main thread, as the SDK does).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUnderstander {
    private static final String NO_SERVICE = "没有可用的语音服务";
    private final Handler main = new Handler(Looper.getMainLooper());

    private SpeechUnderstander() {
    }

    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        SpeechUnderstander u = new SpeechUnderstander();
        if (listener != null) u.main.post(() -> listener.onInit(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED));
        return u;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        main.post(() -> listener.onError(new SpeechError(NO_SERVICE)));
        return ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
    }

    public boolean isUnderstanding() {
        return false;
    }

    public void stopUnderstanding() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
