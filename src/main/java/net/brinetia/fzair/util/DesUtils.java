package net.brinetia.fzair.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密助手，与 DesUtils2.decryptDes 互逆：DES/CBC/PKCS5Padding，密钥兼作向量，结果 Base64
 */
public class DesUtils {

    public static String encrypt(String data, String key) throws Exception {
        // The key's UTF-8 bytes serve as both the DES key and the IV; a DES IV must be 8 bytes, so
        // the key must be exactly 8 bytes.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(key.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
