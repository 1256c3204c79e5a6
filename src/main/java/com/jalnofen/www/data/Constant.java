/*
 * Holds the keys, request and result codes and default values shared across screens. It also has
 * public static fields that screens read and write directly as shared state. None of the mutable
 * fields is synchronized or volatile, so writes from other threads carry no visibility guarantee.
 */
package com.jalnofen.www.data;

/**
 * 全局常量：存储/传参的 key、请求码与结果码、以及几个运行时共享的静态值
 */
public class Constant {

    /**
     * Sent as appId when XzAccessToken requests a token.
     */
    public static final String commonPackageName = "com.jalnofen.www";

    // SharedPreferences 的 key
    public static final String INSTALL_NOT_FIRST = "install_not_first";
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String FIRST_LOAD = "first_load";
    public static final String LOGIN_WEBSITE_UID = "login_website_uid";
    /**
     * querySdkConfigData stores reply keys exactly as received, so an sdkConfig entry named
     * clientKey ends up under this key.
     */
    public static final String CLIENT_KEY = "clientKey";
    public static final String UID = "uid";

    // Intent / Bundle 的 key
    public static final String XZ_BUNDLE = "xz_bundle";
    public static final String XZ_BUNDLE_IMAGE = "xz_bundle_image";
    public static final String XZ_PAGE_BUNDLE = "xz_page_bundle";
    public static final String XZ_MAP_BUNDLE = "xz_map_bundle";
    public static final String XZ_FROM_ADVERT = "xz_from_advert";
    public static final String PAGE_URL = "page_url";
    public static final String REQUEST_DATA = "request_data";
    public static final String addressList = "addressList";
    /**
     * FenceActivity reads its displayed text from the Intent extra with this key.
     */
    public static final String fenceData = "fenceData";

    // 请求码（互不相同）
    public static final int XZ_REQUEST_CODE = 1001;
    public static final int CHECK_GPS = 1002;
    public static final int REQUEST_INSTALL_APK = 1003;
    public static final int SCAN_QR_REQUEST = 1004;
    public static final int SELECT_CITY_REQUEST = 1005;
    /** 编辑地址：既作请求码也作结果码 */
    public static final int requestAddressCode = 1006;

    // 结果码（不与 Activity.RESULT_OK / RESULT_CANCELED 冲突）
    public static final int XZ_RESULT_CODE_REFRESH = 2001;
    public static final int XZ_RESULT_CODE_BACK_MAIN = 2002;
    public static final int XZ_RESULT_CODE_BACK_CURRENT_PAGE = 2003;
    public static final int SCAN_QR_RESULT = 2004;
    public static final int SELECT_CITY_RESULT = 2005;

    // 请求头 from 的取值
    public static final String deviceFrom = "android";
    public static final String deviceType = "android";

    /** 推送的设备 token，登录时作为 channel 上报 */
    public static String DEVICE_TOKEN = "";
    /** 下载的页面资源根目录 */
    public static final String ZIP_BASE_PATH = "manifest/";

    /** 默认顶部栏颜色 */
    public static String topBarColor = "#FFFFFF";

    // 未定位时的默认位置（上海人民广场）
    public static double DEFAULT_LATITUDE = 31.230416;
    /**
     * Non-final, like the latitude above, so these defaults can be replaced at runtime.
     */
    public static double DEFAULT_LONGITUDE = 121.473701;
    public static String DEFAULT_CITY = "上海市";
    public static String DEFAULT_CITY_CODE = "021";
    public static String PROVINCE = "上海市";
    public static String DEFAULT_AOI_NAME = "人民广场";

    /** 当前选中底部栏 fragment 的 tag */
    public static String menuTag;
    public static boolean IS_LOGIN = false;
    /** dialogBridge：弹窗页待回传给上一页的数据 */
    public static boolean IS_DIALOG_BRIDGE = false;
    public static boolean IS_DIALOG_BRIDGE_REFRESH = false;
    public static String dialogBridgeStr = "";
}
