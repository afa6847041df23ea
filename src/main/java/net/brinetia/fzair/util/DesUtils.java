/*
 * encrypt and decryptDes are inverse operations that share the same cipher setup. The key's UTF-8
 * bytes serve as DESKeySpec material, which reads the first 8 bytes, and as the whole IV, which
 * DES/CBC requires to be 8 bytes. So the key must encode to exactly 8 UTF-8 bytes, or cipher.init
 * throws.
 */
package net.brinetia.fzair.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密助手，encrypt 与 decryptDes 互逆：DES/CBC/PKCS5Padding，密钥兼作向量，结果 Base64
 */
public class DesUtils {

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(key.getBytes("UTF-8")));
        // NO_WRAP gives single-line Base64, matching the flag decodeBase64 uses.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 解密
     *
     * @param data Base64编码的密文
     * @param key  key
     * @return 返回解密后的原文
     */
    public static String decryptDes(String data, String key) throws Exception {
        byte[] byteMi = decodeBase64(data);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        // A wrong key or altered ciphertext usually fails here with a padding error, which reaches
        // callers as an Exception.
        byte[] decryptedData = cipher.doFinal(byteMi);
        // The platform default charset decodes the result; on Android it is UTF-8, matching the
        // bytes encrypt used.
        return new String(decryptedData);
    }

    /**
     * Decodes the string content using the {@link Base64} algorithm.
     */
    public static byte[] decodeBase64(String content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }
}
