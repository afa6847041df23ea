// Part of the stand-in for the airline's back end: an error reply {success:"false", errorCode, errorMsg}.
package net.brinetia.fzair.server;

public class ApiError extends RuntimeException {
    public final String code;

    public ApiError(String code) {
        this(code, "");
    }

    public ApiError(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
