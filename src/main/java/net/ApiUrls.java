package net;

/**
 * Every backend address the app calls. All of them hang off BASE, which the System property
 * "pose.api.base" sets.
 */
public class ApiUrls {
    /**
     * Read once when the class loads, so setting the property later changes nothing; BASE must end
     * with a slash because the paths are appended without one.
     */
    public static final String BASE = System.getProperty("pose.api.base", "http://127.0.0.1:8090/");

    /**
     * Built from BASE when the class loads, so all of these follow the same property.
     */
    public static final String LOGIN = BASE + "user/login";
    public static final String USER_INFO = BASE + "user/info";
    public static final String REFRESH_TOKEN = BASE + "user/refreshToken";
    public static final String CANCEL_ACCOUNT = BASE + "user/cancel";
    public static final String CHECK_VERSION = BASE + "app/check";
    public static final String VERSION_URL = BASE + "app/version";
    /** Answers a fresh pay key (secondKey) in Version.data. */
    public static final String PAY_URL = BASE + "pay/key";
    public static final String ORDER_URL = BASE + "pay/order";
    public static final String PAY_RECORD_URL = BASE + "pay/record";
    public static final String PAY_CALLBACK = BASE + "pay/callback";
    public static final String PAY_FAIL = BASE + "pay/fail";
    public static final String ALIPAY_REPORT_URL = BASE + "pay/alipayReport";

    /** Sent without a token. */
    public static final String PUBLIC_API = LOGIN;
    /** Sent without a token, and its response codes are not checked. */
    public static final String UNCHECKED_API = REFRESH_TOKEN;
}
