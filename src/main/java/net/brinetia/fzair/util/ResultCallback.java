/*
 * Receives a result tagged with an action id and a result code, along with string data.
 */
package net.brinetia.fzair.util;

/**
 * 数据载入结果回调
 */
public interface ResultCallback {

    void onResult(int actionId, int resultCode, String data);
}
