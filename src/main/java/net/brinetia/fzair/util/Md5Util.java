/*
 * Computes MD5 digests and writes them as 32 hex characters, uppercase from a String and lowercase
 * from raw bytes. Both return null when hashing throws.
 */
package net.brinetia.fzair.util;

import java.security.MessageDigest;

public class Md5Util
{
    /**
     * 字符串的md5运算
     * 
     * @param s
     *            需加密的字符串
     * @return 返回生成的密文
     */
    public final static String md5HexUpper(String s)
    {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try
        {
            // String.getBytes uses the platform default charset, UTF-8 on Android, so text passed
            // to md5Hex must be encoded the same way to give the same digest.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的MessageDigest对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++)
            {
                byte byte0 = md[i];
                // The byte is sign-extended to int before >>>, so & 0xf is what isolates the
                // nibble: 0xAB (-85) gives 0xA then 0xB, writing "AB".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 直接给密文
     */
    public final static String md5Hex(byte[] data)
    {
        // Returned when MessageDigest throws, including for null data.
        String ret = null;
        // 用来将字节转换成 16 进制表示的字符 
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try
        {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(data);
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++)
            {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e)
        {
        }
        return ret;
    }
}
