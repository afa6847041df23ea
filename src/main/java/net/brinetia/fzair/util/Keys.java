/*
 * Loads the native library Fzair at class initialization and exposes its native desKey method.
 */
package net.brinetia.fzair.util;

/**
 * <p>
 * 取得DES加密密钥
 */

public class Keys {

    static {
        System.loadLibrary("Fzair");
    }

    public native String desKey();

}
