/*
 * Central table of the backend URLs the app calls. Almost every API endpoint is BASE_URL plus an
 * action name. The image upload and notice socket URLs are built separately, so they can point at
 * other servers. All values are computed once, when the class is first loaded, so changing the
 * system properties afterwards has no effect.
 */
package cn.talrator.merchant.http;

public class HttpApi {
    // The backend's address: -Dmerchant.host=http://127.0.0.1:PORT points the app at another server,
    // -Dmerchant.socket=ws://127.0.0.1:PORT at another notice socket.
    private static final String HOST = System.getProperty("merchant.host");
    public static final String BASE_URL = (HOST == null ? "https://api.merchant.example" : HOST) + "/index.php/api/shop/";
    /**
     * Account actions have no shop__ prefix, unlike the shop management actions that follow.
     */
    public static final String REGISTER = BASE_URL + "register_account";//注册
    public static final String LOGIN = BASE_URL + "login_account";//登陆
    public static final String RESET_PASSWORD = BASE_URL + "reset_pwd";//重置密码
    public static final String GET_SMS_CODE = BASE_URL + "get_sms_verify_code";//获取验证码

    /**
     * From here on the action names carry the shop__ prefix with a double underscore, and the
     * server must see them spelled exactly this way.
     */
    public static final String GET_STORE_INFO = BASE_URL + "shop__info_detail";//获取商家详细信息
    public static final String UPDATA_STORE_INFO = BASE_URL + "shop__info_update";//修改商家详细信息
    public static final String GET_STORE_BASE_INFO = BASE_URL + "shop__info";//获取商家资料

    public static final String GET_GOODS_LIST = BASE_URL + "shop__goods_list";//获取商品列表
    public static final String GET_GOODS_INFO = BASE_URL + "shop__goods_detail";//获取商品详情
    public static final String DELETE_GOODS = BASE_URL + "shop__goods_del";//删除商品
    public static final String GET_GOODS_SORT_LIST = BASE_URL + "shop__goods_sort_list";//商品分类列表
    public static final String UPDATA_GOODS_SORT = BASE_URL + "shop__goods_sort_update";//修改分类
    public static final String INSERT_GOODS_SORT = BASE_URL + "shop__goods_sort_insert";//增加分类
    public static final String DELETE_GOODS_SORT = BASE_URL + "shop__goods_sort_del";//删除分类
    public static final String SUBMIT_GOODS_INFO = BASE_URL + "shop__goods_insert";//发布商品
    public static final String SUBMIT_GOODS_EDIT = BASE_URL + "shop__goods_update";//编辑商品
    public static final String GET_GOODS_BANK = BASE_URL + "shop__goods_bank";//商品库
    public static final String INSERT_GOODS_BANK = BASE_URL + "shop__goods_bank_insert";//商品入库

    public static final String GET_ACCOUNT = BASE_URL + "shop__account";//获取账户信息
    public static final String REVENUE_ACCOUNT = BASE_URL + "shop__account_revenue";//收入账户
    public static final String REVENUE_ACCOUNT_INFO = BASE_URL + "shop__account_revenue_detail";//收入账户详情
    public static final String MONEY_LOG = BASE_URL + "shop__money_log";//交易明细

    /**
     * Order workflow actions, listed in the order the comments describe: list, cancel, accept,
     * complete, detail, start delivery, finish delivery.
     */
    public static final String GET_ORDER_LISET = BASE_URL + "shop__order_list";//获取订单列表
    public static final String ORDER_CANCEL = BASE_URL + "shop__order_cancel";//订单取消
    public static final String ORDER_ACCEPT = BASE_URL + "shop__order_accept";//接单申请
    public static final String ORDER_COMPLETE = BASE_URL + "shop__order_complete";//完成订单
    public static final String ORDER_INFO = BASE_URL + "shop__order_detail";//订单详情
    public static final String ORDER_START_SEND = BASE_URL + "shop__order_start_send";//开始配送
    public static final String ORDER_COMPLETE_SEND = BASE_URL + "shop__order_complete_send";//完成配送

    public static final String GET_MESSAGE = BASE_URL + "shop__news";//获取消息
    public static final String UPDATA_MESSAGE = BASE_URL + "shop__news_update";//修改消息

    /**
     * Recharge, withdrawal and payout account actions; bank and WeChat payout accounts are added
     * through different actions but deleted through the same one.
     */
    public static final String TOPUP_LIST = BASE_URL + "shop__recharge_list";//充值记录
    public static final String WITHDRAW_LIST = BASE_URL + "shop__cash";//提现记录
    public static final String WITHDRAW_MONEY = BASE_URL + "shop__cash_insert";//提现
    public static final String GET_BANK_ACCOUNT = BASE_URL + "shop__cash_acc";//获取提现银行账号列表
    public static final String ADD_BANK_ACCOUNT = BASE_URL + "shop__cash_acc_insert";//添加提现银行账号
    public static final String ADD_WECHAT_ACCOUNT = BASE_URL + "shop__cash_acc_mp_wechat";//添加微信提现账号
    public static final String DELETE_BANK_ACCOUNT = BASE_URL + "shop__cash_acc_del";//删除提现账号

    /**
     * Audit actions cover fetching and submitting the shop's documents, completion progress and
     * the final result.
     */
    public static final String GET_AUDIT_DATA = BASE_URL + "shop__examine_detail";//获取审核资料
    public static final String UPDATA_AUDIT_DATA = BASE_URL + "shop__examine_submit";//提交审核资料
    public static final String GET_AUDIT_PROGRESS = BASE_URL + "shop__data_supplement_step";//获取资料完善进度
    public static final String GET_AUDIT_RESULT = BASE_URL + "shop__examine_result";//获取审核结果

    public static final String RECHARGE_WECHAT = BASE_URL + "shop__recharge_wechat";//微信充值
    public static final String BINDING_JPUSH = BASE_URL + "shop__binding_jpush";//绑定极光

    public static final String GET_WECHAT_INFO = BASE_URL + "shop__mp_wechat_info";//获取微信信息
    public static final String UPDATA_WECHAT = BASE_URL + "shop__mp_wechat_save";//修改微信信息

    /**
     * The version check is another unprefixed action, so it can be called before a shop session
     * exists.
     */
    public static final String GET_VERSION = BASE_URL + "check_app_version";//版本更新
    /**
     * Uploads go to their own default host and to /upload.php, not under BASE_URL. When
     * merchant.host is set, though, uploads go to that same server too.
     */
    public static final String UPDATA_IMAGE = (HOST == null ? "https://upload.merchant.example" : HOST) + "/upload.php";//图片上传
    /**
     * Set independently of merchant.host, so overriding the API host does not move the socket; the
     * two-argument getProperty supplies the default when merchant.socket is absent.
     */
    public static final String SOCKET_URL = System.getProperty("merchant.socket", "ws://api.merchant.example/socket");//订单通知
    /**
     * System dictionary action, also unprefixed.
     */
    public static final String GET_SYSTEM_DICT = BASE_URL + "get_sys_dict";//获取系统字典
}
