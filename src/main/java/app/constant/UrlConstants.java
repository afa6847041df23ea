package app.constant;

/**
 * 存储与Url相关的常量
 *
 */
public class UrlConstants {
    /**
     *   用户更新信息
     */
    public static final String ACTION_UPDATE_MY_INFO = "UserAction_updateMyInfo";
    /**
     *  城市列表
     */
    public static final String ACTION_CITY_LIST = "ResumAction_cityList";
    /**
     *   票务检查
     */
    public static final String ACTION_TICKET_CHECK = "TicketAction_check";
    /**
     *   自助改签查询
     */
    public static final String SELF_CHANGE_QUERY_URL = "https://www.carrier.example/style/uniselfservice/selfchange/query";
    /**
     *   1元购H5链接
     */
    public static final String ONE_YUAN_ACTIVITY_URL = "https://www.carrier.example/b2c/activity/oneyuan.jsp";
    /**
     *   TravelSky 链接
     */
    public static final String TRAVELSKY_URL = "http://www.travelsky.com/";
    /**
     *   航延证明申请地址
     */
    public static final String DELAY_PROVE_URL = "http://pgs-x.vendor.example/pssplus/frontend/resc/fu/h5/delay_prove.html";
    /**
     *  服务条款链接
     */
    public static final String TERMS_OF_SERVICE_URL = "http://static.partner.example/mobser/fu/TOS.html";
    /**
     *  值机要求
     */
    public static final String CHECK_IN_TABLE_URL = "http://static.partner.example/mobser/8l/checkInNotice/CheckInTable.html";
    /**
     *  实名制登记地址
     */
    public static final String AUTHENTICATION_URL = "https://www.carrier.example/style/site/authentication.html";
    /**
     *  值机服务声明
     */
    public static final String CHECK_IN_SERVICE_NOTICE_URL = "http://static.partner.example/mobser/fu/CheckInServiceNotice.html";
    /**
     *  缓存中机票信息的键值
     */
    public static final String AIR_INFO_KEY = "air_info";

    /**
     *   缓存中常用乘机人的键值
     */
    public static final String CONTACTS_INFO_KEY = "contacts_info";

    /**
     *  缓存上一次机票信息的键值
     */
    public static final String LAST_AIR_INFO_KEY = "last_air_info";

    /**
     *   缓存上一次乘机人信息的键值
     */
    public static final String LAST_CONTACTS_INFO_KEY = "last_contacts_info";

}
