/*
 * Validates 18-character resident ID numbers by pattern, birth date and check character. It checks
 * mobile and other certificate numbers with regular expressions, shows a toast for empty required
 * fields, and classifies a traveller as ADULT, CHILD or INFANT by full years of age on the
 * departure day. parseDate is shared by the ID and age checks and returns null instead of throwing
 * on text it cannot parse.
 */
package net.brinetia.fzair.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 证件号、手机号校验与按年龄判断旅客类型
 */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18 位居民身份证：前 17 位数字，第 7-14 位为不晚于今天的出生日期，末位为校验码（数字或 X）
     */
    public static boolean isValidIdCard(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // substring(6, 14) is read as yyyyMMdd; non-lenient parsing rejects a month 13 or a day 32
        // instead of rolling over.
        Date birth = parseDate(idNo.substring(6, 14), "yyyyMMdd");
        if (birth == null || birth.after(new Date())) {
            return false;
        }
        // The weighted sum of the first 17 digits mod 11 indexes CHECK_CODES: remainder 0 expects
        // '1', 2 expects 'X', and 10 expects '2'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // A lowercase x passes because the last character is uppercased before comparing.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idNo.charAt(17));
    }

    /**
     * 手机号：1 开头的 11 位数字（与 BaseActivity.isPhoneNumber 同一规则）
     */
    public static boolean isPhoneNumber(String mobile) {
        // The second digit must be 3, 5, 8 or 7: 13800000000 passes, while 16000000000 fails.
        return mobile != null && mobile.matches("[1][3587]\\d{9}");
    }

    /**
     * 护照等其他证件号：5-20 位字母或数字
     */
    public static boolean isCertificateNo(String certificateNo) {
        return certificateNo != null && certificateNo.matches("[A-Za-z0-9]{5,20}");
    }

    /**
     * 值为空时提示 hint 并返回 false
     */
    public static boolean checkNotEmpty(Context context, String value, String hint) {
        // null and whitespace-only values both count as empty, because the value is trimmed before
        // the check.
        if (TextUtils.isEmpty(value == null ? null : value.trim())) {
            ToastUtil.show(context, hint);
            return false;
        }
        return true;
    }

    /**
     * 按出发日的周岁判断旅客类型：满 12 岁成人，满 2 岁儿童，否则婴儿
     *
     * @param birthday yyyy-MM-dd
     * @param depTime  yyyy-MM-dd[ HH:mm]，为空时按今天
     * @return ADULT/CHILD/INFANT
     */
    public static String getPassengerType(String birthday, String depTime) {
        Calendar birth = Calendar.getInstance();
        // birthday must parse as yyyy-MM-dd: parseDate returns null otherwise, and setTime cannot
        // take null.
        birth.setTime(parseDate(birthday, "yyyy-MM-dd"));
        Calendar dep = Calendar.getInstance();
        if (!TextUtils.isEmpty(depTime)) {
            // Only the first ten characters are parsed, so any time part is ignored, and a
            // non-empty depTime must be at least ten characters long.
            dep.setTime(parseDate(depTime.substring(0, 10), "yyyy-MM-dd"));
        }
        // Subtracts a year while the birthday has not yet come: born in June of year Y and
        // departing in May of year Y+12 gives 12, then a negative month difference makes it 11, so
        // CHILD.
        int age = dep.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = dep.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || month == 0 && dep.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age >= 12 ? "ADULT" : age >= 2 ? "CHILD" : "INFANT";
    }

    private static Date parseDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient parsing makes out-of-range fields fail instead of rolling into the next
        // month or year.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
