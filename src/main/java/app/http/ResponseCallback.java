/*
 * Receives ApiClient results; ApiClient calls onSuccess or onFailure on the main thread and never
 * calls onLoading.
 */
package app.http;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * 接口请求回调
 */
public interface ResponseCallback {

    void onLoading(long total, long current, boolean isUploading);

    void onSuccess(JSONObject response);

    void onFailure(HttpException error, String msg);
}
