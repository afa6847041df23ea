/*
 * File helpers for reading an asset or a file into a string, bytes or Base64 text, and for writing
 * a compressed copy of an image under AppConstants.STORAGE_DIR. They also measure a file, load all
 * AirPassenger rows from the local xUtils database, and delete a file or a directory tree.
 * readFileAsBase64 chains readFileBytes into encodeBase64, and deletePath dispatches to deleteFile
 * or to the recursive deleteDirectory. Most methods print exceptions and return null, the input
 * path, an empty list or false; only getFileLength declares its exception to the caller.
 */
package net.brinetia.fzair.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.constant.AppConstants;
import net.bither.util.NativeUtil;
import net.brinetia.fzair.bean.AirPassenger;

/**
 * <p>
 * 文件助手
 */

public class FileUtils {

    /**
     * 根据相对路径读取asset文件，返回字符串
     */
    public static String readAssetAsString(Context context, String filePath) {
        String string = null;
        byte[] buffer = new byte[1024];
        InputStream is = null;
        int len = -1;
        try {
            is = context.getAssets().open(filePath);
            if (is != null) {
                ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();

                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while (true) {
                    len = is.read(buffer);
                    if (len == -1) break;
                    dataOutputStream.write(buffer, 0, len);
                }

                is.close();
                dataOutputStream.close();

                // The bytes are decoded with the platform default charset.
                string = new String(dataOutputStream.toByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream when open or read fails before the close above
            // is reached.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return string;
    }

    /**
     * 读取文件到二进制数组，将二进制数组转换成BASE64字符串
     *
     * @param file File
     * @return BASE64字符串
     */
    public static String readFileAsBase64(File file) {
        return encodeBase64(readFileBytes(file));
    }

    /**
     * 读取文件到二进制数组并返回，遇到异常时返回null
     *
     * @param file File
     */
    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // Presized to the file length so the buffer need not grow while copying.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] b = new byte[1024];
            int len;
            while ((len = fis.read(b)) != -1) bos.write(b, 0, len);
            bytes = bos.toByteArray();
            fis.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Base64编码，编码中遇到异常返回null
     */
    public static String encodeBase64(byte[] src) {
        String base64 = null;
        try {
            // NO_WRAP keeps the output on a single line with no inserted line breaks. A failure
            // returns null.
            base64 = Base64.encodeToString(src, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Android图片压缩，以质量90压缩到存储目录下的新文件
     *
     * @param filePath 压缩文件路径
     * @return 压缩后的图片的文件路径；文件不存在时返回原路径，路径为空时返回空字符串
     */
    public static String compressImage(String filePath) {
        Bitmap bitmap;
        String compressPath = filePath;
        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            // The extension is taken from the text after the last dot, so a.b.jpg keeps jpg for
            // the compressed copy.
            String[] split = filePath.split("\\.");
            try {
                FileInputStream fis = new FileInputStream(filePath);
                bitmap = BitmapFactory.decodeStream(fis);
                // 获取压缩图片的名称和路径
                File compressFile = new File(AppConstants.STORAGE_DIR, "compress_" + DateUtils.getCurrentTimeMillis()
                        + new Random().nextInt(10000) + "." + split[split.length - 1]);
                NativeUtil.a(bitmap, 90, compressFile.getAbsolutePath(), true);
                // The new path is returned only when the source opened. A missing source leaves
                // the original path, and a null or empty path gives an empty string.
                compressPath = compressFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            compressPath = "";
        }
        return compressPath;
    }

    /**
     * 获取指定文件的大小
     *
     * @param f 文件
     * @return 文件大小
     */
    public static long getFileLength(File f) throws Exception {
        if (f.exists()) {
            FileInputStream fis;
            long length = 0;
            fis = new FileInputStream(f);
            // available() supplies the length. A file reporting 0 is deleted as a side effect, so
            // a later exists check finds it gone. A missing file returns 0.
            length = fis.available();
            if (length == 0) f.delete();
            return length;
        } else return 0;
    }

    /**
     * 在本地数据库查找乘机人数据
     *
     * @param ctx Context
     * @return 乘机人数据列表
     */
    public static List<AirPassenger> getAirPassengers(Context ctx) {
        DbUtils dbUtils = DbUtils.create(ctx);
        List<AirPassenger> airPassengers = new ArrayList<>();
        try {
            // On DbException, the empty list created above is returned instead.
            airPassengers = dbUtils.findAll(AirPassenger.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return airPassengers;
    }

    /**
     * 删除文件或文件夹
     *
     * @param path 文件或文件夹路径
     * @return 是否删除成功
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        // A missing path returns false. A regular file goes to deleteFile, and anything else goes
        // to deleteDirectory.
        if (!file.exists()) return false;
        else if (file.isFile()) return deleteFile(path);
        else return deleteDirectory(path);
    }

    /**
     * 删除指定文件
     *
     * @param filePath 文件路径
     * @return 是否删除成功
     */
    private static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * 删除指定目录下所有文件及目录自身
     *
     * @param filePath 文件夹路径
     * @return 是否删除成功
     */
    private static boolean deleteDirectory(String filePath) {
        boolean flag;//如果filePath不以文件分隔符（File.separator）结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
        File dirFile = new File(filePath);
        if ((!dirFile.exists()) || !dirFile.isDirectory()) return false;
        flag = true;
        File[] files = dirFile.listFiles();
        // Children are removed depth-first, and the loop stops at the first failure, leaving the
        // rest in place. An empty directory skips the loop with flag still true.
        for (File file1 : files) {
            if (file1.isFile()) {
                flag = deleteFile(file1.getAbsolutePath());
                if (!flag)
                    break;
            } else if (file1.isDirectory()) {
                flag = deleteDirectory(file1.getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // The directory itself is deleted only after every child was removed, because flag must
        // still be true.
        return !(!flag) && dirFile.delete();
    }

}
