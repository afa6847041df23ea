/*
 * Holds the app's shared constants: intent-extra and SharedPreferences key strings, web addresses,
 * reason lists, and lookup maps that static blocks fill by pairing parallel arrays index by index.
 * Static initialization runs top to bottom, so each array and map is assigned before the block
 * that reads it. A few fields are mutable statics (offline flag, update-checked flag, storage
 * paths). APP_CACHE_DIR calls getExternalCacheDir on MainApplication.instance while the class
 * loads, so that instance must already be set the first time any member here is touched, or class
 * initialization fails with a NullPointerException.
 */
package app.constant;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

import net.brinetia.fzair.MainApplication;

/**
 * 存储应用通用的常量
 *
 */
public class AppConstants {
    /**
     * 存储在intent中ID 的键值
     */
    public static final String EXTRA_ID_KEY = "EXTRA_ID";

    /**
     *   首页常用航线信息
     */
    public static final String COMMON_ROUTE_LIST_KEY="COMMON_ROUTE_LIST";
    /**
     *   首页提示是否显示的键值
     */
    public static final String HOME_TIP_SHOW_KEY="HOME_TIP_SHOW";

    /**
     * 隐私政策
     */
    public static final String PRIVACY_POLICY_URL = "http://static.partner.example/mobser/fu/policy-FU/PrivacyPolicy.html";
    /**
     * 特别声明：Cookie使用声明
     */
    public static final String COOKIE_USAGE_URL = "http://static.partner.example/mobser/fu/policy-FU/CookieUsage.html";

    /**
     *   规则页面
     */
    public static final String RULE_URL = "https://mobser.carrier.example/h5-static/rule.html";
    /**
     *  图形验证码获取路径
     */
    public static final String IMAGE_CODE_URL = "http://mobser.carrier.example/travel/imagecodeajax";

    /**
     * 应用ID
     */
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * 保存在sp中的用户名的键值
     */
    public static final String USERNAME_KEY = "USERNAME";
    /**
     * 保存账号在sp中的键值
     */
    public static final String ACCOUNT_KEY = "ACCOUNT";
    /**
     * 保存在sp中的密码的键值
     */
    public static final String PASSWORD_KEY = "PASSWORD";
    /**
     * 用户头像路径
     */
    public static final String USER_HEAD_KEY = "USER_HEAD";
    /**
     * 保存在sp中手机号键值
     */
    public static final String MOBILE_KEY = "MOBILE";
    /**
     * 保存在sp中邮箱的键值
     */
    public static final String EMAIL_KEY = "EMAIL";
    /**
     * 保存在sp中的证件类型的键值
     */
    public static final String ID_TYPE_KEY = "ID_TYPE";
    /**
     * 保存在sp中的token的键值
     */
    public static final String TOKEN_KEY = "TOKEN";

    /**
     * 应用的版本信息的键值
     */
    public static final String VERSION_KEY = "VERSION";

    /**
     * 保存在sp中的启动广告的链接的键值
     */
    public static final String LAUNCHER_AD_KEY = "LANUCHER_AD";
    /**
     * 保存在sp中url的链接的键值
     */
    public static final String URL_KEY = "URL";
    /**
     * 保存在sp中招聘url的键值
     */
    public static final String RECRUIT_URL_KEY = "RECRUIT_URL";
    /**
     * 保存在sp中航班日期的键值
     */
    public static final String FLIGHT_DATE_KEY = "FLIGHT_DATE";
    /**
     * 手势密码键值
     */
    public static final String GESTURE_LOCK_KEY = "gesture_lock";
    /**
     * 保存提示信息的键值
     */
    public static final String HINT_MESSAGE_KEY = "hintMessage";
    /**
     * 是否为Uni订单的键值
     */
    public static final String IS_UNI_ORDER_KEY = "isUniOrder";

    /**
     * 首次请求航班信息键值
     */
    public static final String IS_FIRST_REQUEST_FLIGHT_KEY = "isFirstRequestFlight";

    /**
     * 存储数据库的名字
     */
    public static final String DB_NAME = "carrier.db";
    /**
     * int 类型的常量1
     */
    public static final int INT_ONE = 1;

    /**
     * 日志输出开关，LogUtil 的每个方法都读取它；上线时必须为 false
     */
    public static final Boolean LOG_ENABLED = false;
    /**
     * Both passenger maps are filled by the static block below, which must stay after these four
     * declarations; moved above them, it would read null arrays and fail.
     */
    public static final Map<String, String> PASSENGER_TYPE_CODE_MAP = new HashMap<>();
    public static final Map<String, String> PASSENGER_TYPE_NAME_MAP = new HashMap<>();
    public static final String[] PASSENGER_TYPE_NAMES_ZH = new String[]{"成人", "儿童", "婴儿"};
    /**
     * Must stay in the same order as PASSENGER_TYPE_NAMES_ZH, since entries are matched by
     * position.
     */
    public static final String[] PASSENGER_TYPE_CODES = new String[]{"ADULT", "CHILD", "INFANT"};

    static {
        // The loop length comes from the names array, so the codes array needs at least as many
        // entries. Example: index 0 stores "成人" to "ADULT" in the code map and "ADULT" to "成人" in
        // the name map.
        for (int index = 0; index < PASSENGER_TYPE_NAMES_ZH.length; index++) {
            PASSENGER_TYPE_CODE_MAP.put(PASSENGER_TYPE_NAMES_ZH[index], PASSENGER_TYPE_CODES[index]);
            PASSENGER_TYPE_NAME_MAP.put(PASSENGER_TYPE_CODES[index], PASSENGER_TYPE_NAMES_ZH[index]);
        }
    }

    /**
     * Four lookups between a certificate display name and either its long code or its short code,
     * in both directions, all built by the static block below.
     */
    public static final Map<String, String> CERT_NAME_TO_CODE = new HashMap<>();
    public static final Map<String, String> CERT_CODE_TO_NAME = new HashMap<>();
    public static final Map<String, String> CERT_NAME_TO_SHORT_CODE = new HashMap<>();
    public static final Map<String, String> CERT_SHORT_CODE_TO_NAME = new HashMap<>();
    /**
     * 证件的种类
     */
    public static final String[] CERT_TYPE_NAMES = new String[]{"身份证", "护照", "军官证", "港澳台居民居住证", "其他"};
    // 证件种类表
    static {
        // Both local arrays are read by position against CERT_TYPE_NAMES, so index 1 gives "护照"
        // the long code "PASSPORT" and the short code "PP".
        String[] certTypes = new String[]{"ID", "PASSPORT", "OFFICERID", "HM", "OTHER"};
        // The same string can appear in both code sets ("ID" is the long code of "身份证" but the
        // short code of "其他"). Long and short codes live in separate maps, so the lookup to use
        // depends on which code set the value came from.
        String[] certTypeShortCodes = new String[]{"NI", "PP", "JG", "HM", "ID"};
        for (int index = 0; index < CERT_TYPE_NAMES.length; index++) {
            CERT_NAME_TO_CODE.put(CERT_TYPE_NAMES[index], certTypes[index]);
            CERT_CODE_TO_NAME.put(certTypes[index], CERT_TYPE_NAMES[index]);
            CERT_NAME_TO_SHORT_CODE.put(CERT_TYPE_NAMES[index], certTypeShortCodes[index]);
            CERT_SHORT_CODE_TO_NAME.put(certTypeShortCodes[index], CERT_TYPE_NAMES[index]);
        }
    }


    /**
     * Maps a payment status code to display text only; there is no reverse map, and an unknown
     * code gives null from get.
     */
    public static final Map<String, String> PAY_STATUS_TEXT_MAP = new HashMap<>();
    public static final String[] PAY_STATUS_TEXTS = new String[]{"支付中", "支付成功", "支付失败"};
    // 支付状态
    static {
        // Matched by index with PAY_STATUS_TEXTS, so "PAID" (index 1) maps to "支付成功".
        String[] payStatus = new String[]{"PENDING", "PAID", "FAIL"};
        for (int index = 0; index < payStatus.length; index++) {
            PAY_STATUS_TEXT_MAP.put(payStatus[index], PAY_STATUS_TEXTS[index]);
        }
    }

    // 退票原因
    public static final String[] CHANGE_REFUND_REASONS = new String[]{"改变行程计划，自愿退票", "因病改变计划行程", "航班延误等原因造成的航班取消", "其他原因"};
    // 退订原因
    public static final String[] CHANGE_CANCEL_REASONS = new String[]{"改变行程计划，自愿退订", "因病改变计划行程", "航班延误等原因造成的航班取消", "其他原因"};
    /**
     * Keyed by the Chinese city name as shown in CITY_NAMES, giving its three-letter code; there
     * is no code-to-name lookup here.
     */
    public static final Map<String, String> CITY_CODE_MAP = new HashMap<>();
    public static final String[] CITY_NAMES = new String[]{"福州", "哈尔滨", "宜昌", "南通", "海拉尔", "遵义", "桂林", "天津", "西安", "海口", "太原",
            "临沂", "九华山（池州）", "舟山", "昆明", "长沙", "贵阳", "郑州", "上海浦东", "重庆", "赣州", "泉州", "五台山",
            "安庆", "徐州", "唐山", "梅县", "包头", "湛江", "汉中"};

    static {
        // Holds 30 codes in the same order as the 30 names in CITY_NAMES, so index 0 pairs "福州"
        // with "FOC". Adding a city means appending to both arrays at the same position.
        String[] cityCodes = new String[]{"FOC", "HRB", "YIH", "NTG", "HLD", "ZYI", "KWL", "TSN", "XIY", "HAK", "TYN",
                "LYI", "JUH", "HSN", "KMG", "CSX", "KWE", "CGO", "PVG", "CKG", "KOW", "JJN", "WUT", "AQG", "XUZ", "TVS", "MXZ", "BAV", "ZHA", "HZG"};
        // length is read once, before the loop; the codes array must be at least that long.
        for (int index = 0, length = CITY_NAMES.length; index < length; index++) {
            CITY_CODE_MAP.put(CITY_NAMES[index], cityCodes[index]);
        }
    }

    /**
     * 存放图片，其他文件的文件路径
     */
    public static String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/";

    /**
     * 是否处于离线模式
     */
    public static boolean IS_OFFLINE_MODE = false;

    /**
     * app是否检查更新过，若检查了则为true
     */
    public static boolean IS_UPDATE_CHECKED = false;

    /**
     *  安装包大小的键值
     */
    public static String APK_SIZE_KEY = "apk_size";

    /**
     *  缓存目录
     */
    public static String APP_CACHE_DIR = MainApplication.instance.getExternalCacheDir() + "/Carrier/";
    /**
     * Copies the string APP_CACHE_DIR holds at class load, so assigning APP_CACHE_DIR later does
     * not change APK_DIR.
     */
    public static String APK_DIR = APP_CACHE_DIR;

    /**
     *  同意隐私政策key
     */
    public static String AGREE_PROTOCOL_KEY = "isAgreeProtocol";
}
