// Stand-in for iFlytek MSC UnderstanderResult: the understood text as JSON.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String result;

    public UnderstanderResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
