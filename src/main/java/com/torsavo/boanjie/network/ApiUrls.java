/*
 * Builds every server endpoint and web page address from a single base address. The base comes
 * from the system property boanjie.baseUrl, or from a default local address when the property is
 * unset. Every other constant is the base followed by a relative path. All values are fixed when
 * the class is initialised, so setting the property afterwards has no effect. The last three page
 * addresses are String.format templates with %s slots.
 */
package com.torsavo.boanjie.network;

/**
 * 平台接口与页面地址.<br/>
 * 服务器地址由系统属性 boanjie.baseUrl 设置，默认指向本机.
 */
public class ApiUrls {

    /**
     * The value must end with '/', because every path is appended with no leading slash; a base
     * without it would run the host and the path together.
     */
    public static final String BASE_URL = System.getProperty("boanjie.baseUrl", "http://127.0.0.1:18089/");

    // 账户
    public static final String CHECK_MOBILE_EXIST = BASE_URL + "api/user/checkMobile";
    public static final String SEND_CONFIRM_CODE = BASE_URL + "api/sms/send";
    public static final String REGISTER = BASE_URL + "api/user/register";
    public static final String LOGIN = BASE_URL + "api/user/login";
    public static final String FORGET_PWD = BASE_URL + "api/user/forgetPwd";
    public static final String MODIFY_LOGIN_PWD = BASE_URL + "api/user/modifyPwd";
    public static final String USER_INFO = BASE_URL + "api/user/info";
    public static final String CERTIFICATION_URL = BASE_URL + "api/user/certification";
    public static final String BANK_LIST_URL = BASE_URL + "api/bank/list";
    public static final String SEND_BIND_CARD_CODE = BASE_URL + "api/bank/sendBindCode";
    public static final String BIND_BANK_CARD = BASE_URL + "api/bank/bind";
    public static final String BANK_CARD_INFO = BASE_URL + "api/bank/info";
    public static final String SET_TRADING_PWD = BASE_URL + "api/tradingPwd/set";
    public static final String CHECK_TRADING_PWD = BASE_URL + "api/tradingPwd/check";
    public static final String MODIFY_TRADING_PWD = BASE_URL + "api/tradingPwd/modify";
    public static final String verifySelf = BASE_URL + "api/user/verifySelf";

    // 产品与投资
    public static final String FINANCE_LIST = BASE_URL + "api/product/list";
    public static final String BANNER_LIST = BASE_URL + "api/banner/list";
    public static final String ANNOUNCEMENT_LIST = BASE_URL + "api/announcement/list";
    public static final String PROJECT_DETAIL = BASE_URL + "api/product/detail";
    public static final String INVEST_RECORD = BASE_URL + "api/product/investors";
    public static final String WELFARE_LIST_URL = BASE_URL + "api/welfare/usable";
    public static final String CREATE_ORDER = BASE_URL + "api/order/create";
    public static final String PAY_ORDER = BASE_URL + "api/order/pay";
    public static final String WITHDRAW = BASE_URL + "api/fund/withdraw";

    // 我的
    public static final String INVEST_RECORD_LIST = BASE_URL + "api/invest/list";
    public static final String PAYMENT_SCHEDULE = BASE_URL + "api/invest/paymentSchedule";
    public static final String FUND_DETAILS = BASE_URL + "api/fund/records";
    public static final String RED_ENVELOPE_LIST = BASE_URL + "api/welfare/redPackets";
    public static final String RATE_TICKETS = BASE_URL + "api/welfare/rateTickets";
    public static final String FEEDBACK_URL = BASE_URL + "api/feedback";

    // 页面
    public static final String ABOUT_US = BASE_URL + "h5/about.html";
    public static final String SECURITY = BASE_URL + "h5/security.html";
    public static final String INVITE_FRIENDS = BASE_URL + "h5/invite.html";
    public static final String REGISTER_PROTOCOL = BASE_URL + "h5/protocol.html";
    public static final String RECHARGE_URL = BASE_URL + "h5/recharge.html";
    public static final String SAFETY_GUARANTEE_URL = BASE_URL + "h5/safety.html";
    /**
     * Takes one argument for the id, for example String.format(CONTRACT_URL, "42") ends in
     * contract.html?id=42; String.format inserts it without URL encoding.
     */
    public static final String CONTRACT_URL = BASE_URL + "h5/contract.html?id=%s";
    /**
     * Takes two arguments in order, orderId then name; swapping them swaps the query values, and
     * the name is inserted without URL encoding.
     */
    public static final String PROJECT_INTRODUCE_URL = BASE_URL + "h5/introduce.html?orderId=%s&name=%s";
    public static final String DATA_AND_IMG_URL = BASE_URL + "h5/pictures.html?orderId=%s&name=%s";
}
