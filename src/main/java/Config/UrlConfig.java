/*
 * Collects the app's server endpoint addresses as string constants. Most are built by appending a
 * relative path to one of three roots: PATH (ROOT_PATH plus "/interface/"), EXPRESS_PATH_ROOT for
 * the courier endpoints, or SINA_PATH_ROOT for the payment-account endpoints. A few are written
 * out in full. The fields are static final and initialised with constant expressions, so Java
 * inlines them into calling classes at compile time; changing a root means recompiling those
 * callers too. The one method, getImagePath, builds a server-side file path rather than a URL.
 */
package Config;

/**
 * <p>描述：线上下接口调试对应地址常量</p>
 */
public class UrlConfig {

    /**
     * BASEIP is a standalone plain-http literal on a host different from ROOT_PATH. No other
     * constant in this class is built from it.
     */
    public static final String BASEIP = "http://notice.pay-service.example/interface/";       //外网接口baseUrl

    /**
     * ROOT_PATH has no trailing slash, so PATH adds "/interface/" with slashes on both sides. The
     * entries below then append paths with no leading slash; for example, PATH + "auth/login"
     * gives ROOT_PATH + "/interface/auth/login".
     */
    public static final String ROOT_PATH = "https://www.shop-service.example";
    public static final String PATH = ROOT_PATH+"/interface/";
    /**
     * NOTICE_URL_ROOT ends at "?newsId=", so it is complete only after the caller appends a news
     * id. Nothing here encodes that id.
     */
    public static final String NOTICE_URL_ROOT = ROOT_PATH+"/interface/community/community-news-details"+"?newsId="; //通知详情跳转

//物流
    public static final String EXPRESS_PATH_ROOT = "https://app.shop-service.example:1443/interface/express/";  //物流接口根路径
    /**
     * The courier constants from here to REMOVE_EXPRESS_HISTORY use EXPRESS_PATH_ROOT, which
     * already ends in '/' and names its own subdomain and an explicit HTTPS port. As a result they
     * go to a different origin than the PATH-based entries, and changing ROOT_PATH does not move
     * them.
     */
    public static final String CITY_DATA = EXPRESS_PATH_ROOT+"city-area-data"; //获取城市列表
    public static final String PHONE_LIST = EXPRESS_PATH_ROOT+"express-phone-list"; //绑定的手机列表
    /**
     * CODE only covers the courier phone-binding code. Login, community and registration codes
     * have their own entries: GET_SMS_CODE, COMMUNITY_GET_SMS_CODE and GET_SMS_CODE_REGISTER.
     */
    public static final String CODE = EXPRESS_PATH_ROOT+"send-binding-validcode"; //发送验证码
    public static final String BIND_PHONE = EXPRESS_PATH_ROOT+"binding-express-phone"; //绑定手机号码
    public static final String EXPRESS_TYPE_LIST = EXPRESS_PATH_ROOT+"express-type-data"; //快递类型列表
    public static final String MAIN_EXPRESS_LIST = EXPRESS_PATH_ROOT+"query-express-list"; //右上角比如邮件快件列表，个人信息
    public static final String LOGISTICS_INFORMATION = EXPRESS_PATH_ROOT+"query-logistics-status"; //物流信息
    public static final String REMOVE_PHONE = EXPRESS_PATH_ROOT+"remove-express-phone"; //移除快递手机关联
    public static final String EXPRESS_DETAIL = EXPRESS_PATH_ROOT+"express-detail"; //快递详情
    public static final String SEND_EXPRESS = EXPRESS_PATH_ROOT+"send-express"; //寄快递
    public static final String EXPRESS_PRICE = EXPRESS_PATH_ROOT+"estimated-price"; //计算快递费用
    public static final String TO_PAY_EXPRESS = EXPRESS_PATH_ROOT+"to-pay"; //支付快递费用
    public static final String EXPRESS_COMPANY_LIST = EXPRESS_PATH_ROOT+"express-company-data"; //快递公司列表
    public static final String RECEIVE_EXPRESS = EXPRESS_PATH_ROOT+"sign-express"; //签收快递
    public static final String CANCEL_EXPRESS = EXPRESS_PATH_ROOT+"cancel-express"; //撤单退款
    public static final String IS_DROP_IN = EXPRESS_PATH_ROOT+"station-send-config"; //是否可以投件
    /**
     * REMOVE_EXPRESS_HISTORY ("remove-express") and REMOVE_PHONE ("remove-express-phone") are
     * separate endpoints whose paths differ only by the suffix, so be careful which one a caller
     * uses.
     */
    public static final String REMOVE_EXPRESS_HISTORY = EXPRESS_PATH_ROOT+"remove-express"; //移除历史快递记录

    /**
     * From here down to NOTICE, every address is PATH plus a relative path. The first segment
     * ("auth/", "community/", "cash/", "shop/", "personal/", and so on) groups them on the server
     * side. A few sit directly under PATH with no group.
     */
    public static final String AUTO_LOGIN = PATH+"auth/autoLogin"; //自动登录
    public static final String GET_SMS_CODE = PATH+"send-validcode"; //获取验证码
    public static final String LOGIN_NEW = PATH+"auth/login"; //登录
    public static final String REAL_NAME = PATH+"auth/cus-real-name"; //实名认证
    public static final String UPDATE_HEAD_OR_NICKNAME = PATH+"auth/edit-current-cus"; //修改用户昵称或者头像
    /**
     * CURRENT_CUS and USERINFO are built from the identical path, so they are equal strings.
     * Editing only one of them would make their callers hit different endpoints.
     */
    public static final String CURRENT_CUS = PATH+"auth/current-cus"; //查找用户信息
    public static final String USERINFO = PATH+"auth/current-cus"; //用户信息
    public static final String COMMUNITY_LIST = PATH+"community/community-list"; //查询所有小区列表
    public static final String MY_ADDRESS_LIST = PATH+"community/bind-community-list"; //绑定的小区或待认证的小区列表
    public static final String BIND_COMMUNIIY = PATH+"community/bind-community"; //绑定小区
    public static final String COMMUNITY_DETAILS = PATH+"community/nodes"; //根据Id查询小区详情
    public static final String COMMUNITY_HOUSE_LIST = PATH+"community/cus-node-list"; //用户的房屋列表
    public static final String BIND_NODE_LIST = PATH+"lock/bind-node-list"; //列表小区（只有小区）

    public static final String BIND_COMMUNITY_INFO = PATH+"community/cus-community-list"; //查找绑定的小区信息

    /**
     * COMMUNITY_GET_SMS_CODE differs from GET_SMS_CODE only by the "community/" segment, and from
     * GET_SMS_CODE_REGISTER by its root as well.
     */
    public static final String COMMUNITY_GET_SMS_CODE = PATH+"community/send-validcode"; //小区获取验证码
    public static final String BIND_NODE_LOCK = PATH+"lock/bind-node-lock"; //绑定锁
    public static final String SCAN_CODE = PATH+"lock/visitor-details"; //扫码获取访客令牌
    public static final String LOGIN_OUT = PATH+"auth/login-out"; //退出登录
    public static final String UPLOAD_IMG = PATH+"upload-new"; //上传图片
    public static final String CHECK_NODE = PATH+"community/check-node"; //管理员解绑
    public static final String ADD_OPEN_DOOR_RECORD = PATH+"lock/add-open-door-record"; //领取锁成功返回开门记录
    public static final String ADDRESS_LIST = PATH+"personal/address-list"; //根据nodeId获取地址列表
    public static final String ADDRESS_REMOVE = PATH+"personal/address-remove"; //删除地址
    public static final String ADDRESS_SET_DEFAULT = PATH+"personal/address-set-default"; //设置默认地址
    public static final String ADD_COMPLAIN = PATH+"personal/add-complain"; //添加投诉
    public static final String PACKAGE_LIST = PATH+"personal/package-list"; //包裹列表
    /**
     * PAYTYPE_LIST, UPLOAD_IMG and GET_SMS_CODE have no group segment and resolve to PATH plus a
     * single path element.
     */
    public static final String PAYTYPE_LIST = PATH+"mode-payment-list"; //支付方式列表
    public static final String SELECT_ORDER_INFO = PATH+"cash/order-info"; //查询订单信息
    public static final String MESSAGES_LIST = PATH+"personal/cus-message-List"; //获取消息通知列表
    public static final String MESSAGES = PATH+"personal/read-message"; //消息已读
    public static final String APPOINTMENT_STORE_SERVER = PATH+"community/appointment-store-serve"; //约定上门服务(约上门)
    public static final String CHECK_PRODUCT = PATH+"shop/check-product"; //查询产品（1专业洗、购买）
    public static final String STORE_SERVE_PAY = PATH+"cash/store-serve-pay"; //商家发起洗程支付
    public static final String STORE_SERVE_BUY = PATH+"cash/store-serve-buy"; //购买商家服务
    public static final String STORE_SERVE_IMG = PATH+"community/store-serve-img"; //商家服务图片
    public static final String CUS_CONFIRM = PATH+"cash/cus-confirm"; //用户确认支付已成功
    public static final String PAY_STORE_LIST = PATH+"cash/pay-store-list"; //商家发起支付的记录，包括专业洗、购买、租用新浪支付
    public static final String PAY_RECORD_LIST = PATH+"cash/pay-record-list"; //支付记录列表
    public static final String ORDER_DETAIL = PATH+"cash/pay-record-info"; //订单详情
    public static final String RELEASE_FEE = PATH+"cash/release-fee"; //发布费用
    public static final String GAIN_COUPON = PATH+"coupon/cus-gain-coupon"; //用户领取优惠券
    public static final String COUPON_LIST = PATH+"coupon/cus-coupon-list"; //用户优惠券列表
    public static final String FEED_BACK = PATH+"app-feed-back"; //新增反馈
    public static final String TENEMENT_COMPLAIN = PATH+"personal/property-complain"; //用户新增物业投诉信息
    public static final String TENEMENT_COMPLAIN_LIST = PATH+"personal/complain-list"; //查询物业投诉列表信息
    public static final String TENEMENT_COMPLAIN_SCORE = PATH+"personal/comment-property-complain"; //评论物业投诉
    public static final String REPAIR_LIST = PATH+"personal/repair-apply-list"; //查询维修申请列表
    public static final String REPAIR_INFO_SUBMIT = PATH+"personal/insert-repair-apply"; //新增维修申请
    public static final String REPAIR_DETIAL_INFO = PATH+"personal/repair-details"; //获取维修申请详情
    public static final String COMMENT_REPAIR = PATH+"personal/comment-repair-apply"; //评论维修申请
    public static final String COMMENT_PRODUCT_LIST = PATH+"cash/into-appraisal-list"; //进入评论页面然后发起商品列表
    /**
     * ADD_COMMENT through COMMENT_LIST sit directly under PATH with no group segment.
     * COMMENT_PRODUCT_LIST, just above, lives under "cash/".
     */
    public static final String ADD_COMMENT = PATH+"cus-appraisal"; //新增评论
    public static final String UPDATE_COMMENT = PATH+"cus-update-appraisal"; //修改评论
    public static final String MY_COMMENT_LIST = PATH+"cus-appraisal-list"; //我的评论列表
    public static final String COMMENT_LIST = PATH+"appraisal-list"; //商品评论列表
    public static final String BIND_BANK_CARD = PATH+"personal/bind-bank-card"; //绑定银行卡
    public static final String BANK_LIST = PATH+"personal/bank-list"; //获取银行列表
    public static final String CHOOSE_BANK_LIST = PATH+"auth /bank-list"; //选择银行列表
    public static final String SET_DEFAULT_BANK_CARD = PATH+"personal/bank-card-set-default"; //设置银行卡为默认支付银行卡
    public static final String X_BIND_BANK_CARD = PATH+"auth/ bind-bank-card"; //绑定银行卡
    public static final String X_BIND_BANK_CARD_CHECK_CODE = PATH+"auth/ binding-check-validCodeode"; //绑定银行卡校验验证码
    public static final String X_UNBIND_BANK_CARD = PATH+"auth/ unbind-send"; //解绑银行卡
    public static final String X_UNBIND_BANK_CARD_CHECK_CODE = PATH+"auth/ unbind-card"; //解绑银行卡校验验证码
    public static final String EVENT_LIST = PATH+"event/cus-event-list"; //获取活动列表
    public static final String REGISTER_AGREEMENT_TEXT = PATH+"auth/agreement"; //注册协议
    public static final String SEND_CHAT_MES = PATH+"personal/add-complain-flow"; //发送聊天信息
    public static final String CHAT_MSG_LIST = PATH+"personal/complain-flow-list"; //查询历史聊天记录
    public static final String COMMUNITY_WEATHER = PATH+"community/weather-query"; //查询小区天气
    public static final String CONVENIENSERVICE_LIST = PATH+"community/community-service-list"; //查询便民服务列表
    public static final String NOTICE_LIST = PATH+"community/community-news-list"; //查询小区公告警世通信息列表
    public static final String CUSTOMER_SERVICE_LIST = PATH+"community/community-staff-page"; //查询客服人员和小区负责人信息
    public static final String USEABLE_COUPON_LIST = PATH+"coupon/cus-usable-coupon-list"; //查询可用优惠券列表
    public static final String ADD_RENTER = PATH+"community/renter-bind-node"; //添加租客
    /**
     * HOUSE_FEE_TIME_LIST and HOUSE_LIST_TOTAL_FEE are also ungrouped, and they differ only by
     * "-time" in the path.
     */
    public static final String HOUSE_FEE_TIME_LIST = PATH+"mangement-fee-time-list"; //获取户主/租户的房子列表
    public static final String HOUSE_LIST_TOTAL_FEE = PATH+"mangement-fee-list"; //获取户主/租户的房子总金额
    public static final String UNION_PAY = PATH+"unionpay-list"; //银联支付列表
    /**
     * REGISTER_SUBMIT is a full literal, not an expression on SINA_PATH_ROOT, even though its text
     * begins with the same characters. Changing SINA_PATH_ROOT does not update it.
     */
    public static final String REGISTER_SUBMIT = "https://www.pay-service.example/interface/customer/sina_register"; //注册方法
    public static final String RECEIVE_ADDRESS_LIST = PATH+"shop/cus-node-address"; //获取用户所绑定的地址
    public static final String ADD_RECEIPT_ADDRESS = PATH+"shop/node-bing-address"; //增加地址
    public static final String CHOOSE_ADDRESS = PATH+"shop/choose-address"; //选择地址
    public static final String COMMINTRY_SHOP = PATH+"shop/into-shop"; //进入店铺
    public static final String SHOP_INFO = PATH+"shop/accurate-position"; //店铺信息
    public static final String RECIECE_BAG = PATH+"personal/recieve-package"; //签收包裹
    public static final String GENERATE_PAY = PATH+"shop/generate-pay"; //支付
    /**
     * SHOP_LIST and COMMUNITY_STORE_LIST are built from the identical path and so are equal
     * strings.
     */
    public static final String SHOP_LIST = PATH+"community/community-store-list"; //店铺列表
    public static final String COMMUNITY_STORE_LIST = PATH+"community/community-store-list"; //小区店铺列表
    public static final String CHANGE_TROLLEY = PATH+"shop/change-trolley"; //修改购物车
    public static final String PLACE_AN_ORDER = PATH+"shop/generate-unmanned-order"; //建订单
    public static final String TOTAL_MONEY = PATH+"shop/cus-home-money"; //获取用户购物车总金额
    /**
     * CHOOSED_OR_UNCHOOSE ("shop/compile-trolley") and SHOP_CAR_DATA ("shop/cus-compile-trolley")
     * differ only by the "cus-" prefix, yet they name separate endpoints.
     */
    public static final String CHOOSED_OR_UNCHOOSE = PATH+"shop/compile-trolley"; //选中或者取消选中某一样商品
    public static final String CHOOSED_PRODUCT_TOTAL_MONEY = PATH+"shop/cus-trolley-money"; //选中商品的总金额
    public static final String PRODUCT_LIST = PATH+"shop/product-list"; //商品列表（带分类查询）
    /**
     * PRODUCT_INFO ends with "?productId=", so callers append the product id directly. Apart from
     * NOTICE_URL_ROOT, none of the other constants carries a query part.
     */
    public static final String PRODUCT_INFO = PATH+"shop/product-info?productId="; //商品详情
    public static final String PRODUCT = PATH+"product-presentation"; //商品介绍
    public static final String DELIVERY_ORDER_INFO = PATH+"cash/delivery-order-info"; //获取商品的配送费用等信息
    /**
     * NOTICE_SERVICE_ADD_ADDRESS_SUCCESS and ORDER_GENERATE are built from the same
     * "shop/order-generate" path and are equal strings.
     */
    public static final String NOTICE_SERVICE_ADD_ADDRESS_SUCCESS = PATH+"shop/order-generate"; //添加地址成功后通知服务开门
    public static final String ORDER_GENERATE = PATH+"shop/order-generate"; //生成订单
    public static final String SCAN_INFO = PATH+"shop/scan-bar-code"; //扫码商品信息
    public static final String BIND_BANK_CARD_LIST = PATH+"auth/cus-bank-list"; //用户绑定的银行卡列表
    public static final String CHOOSE_PAY_TYPE_THEN = PATH+"cash/choose-pay-mode"; //选择支付方式
    /**
     * QUERY_ORDER_STATE lives under "shop/", while FEE_DEICT_STATE further down queries
     * "cash/order-state". They are two distinct status endpoints.
     */
    public static final String QUERY_ORDER_STATE = PATH+"shop/query-order-state"; //订单支付状态查询
    public static final String UNBIND_COMMUNITY = PATH+"community/unwrap-community"; //解绑小区
    public static final String ADD_AFTER_SALE = PATH+"cash/add-after-sale"; //新增售后
    public static final String CANCEL_ORDER = PATH+"cash/cancel-order"; //取消订单
    public static final String DELETE_ORDER = PATH+"cash/delete-order"; //删除订单
    public static final String CHOOSE_COUPON = PATH+"shop/select-coupon"; //选择优惠券
    public static final String STORE_SERVE_LIST = PATH+"community/store-serve-list"; //查询更多的洗(沙发，床上用品、地毯等)
    public static final String GET_WX_ORDER_INFO = PATH+"cash/winxin-order-info"; //查询微信订单
    public static final String FEE_DEICT_BUY = PATH+"cash/fee-direct-buy"; //微信直接向物业缴费
    /**
     * FEE_DEICT_STATE pairs with FEE_DEICT_BUY and GET_WX_ORDER_INFO under "cash/". It is not the
     * same endpoint as QUERY_ORDER_STATE.
     */
    public static final String FEE_DEICT_STATE = PATH+"cash/order-state"; //查询微信订单状态
    public static final String AFTER_SALE_LIST = PATH+"cash/after-sale-list"; //售后列表
    public static final String GET_PROPRIETOR_LIST = PATH+"community/get-proprietor-list"; //获取物业信息
    public static final String OWNER_HOUSE_LIST = PATH+"community/proprietor-node-list"; //根据物业Id获取户主信息
    public static final String AFTER_SALE_TYPE = PATH+"cash/into-after-sale"; //确定售后方式
    /**
     * NOTICE ("event/rxf-notify-url") sits under PATH, even though the other "rxf/" paths belong
     * to SINA_PATH_ROOT.
     */
    public static final String NOTICE = PATH+"event/rxf-notify-url"; //推送
//锁
    public static final String GET_NODE_PWD = PATH+"lock/get-node-pwd"; //通过节点ID获取密码

    //图片路径
    public static final String COMM_IMG = "https://www.shop-service.example/interface/common-img";//封装的一个图片路径
    /**
     * PIC_PATH is a plain-http host prefix with no trailing slash. A path that starts with '/',
     * such as the result of getImagePath, joins onto it without a doubled or missing separator.
     */
    public static final String PIC_PATH = "http://images.shop-service.example";//用于生成图片路径的前缀地址
    /**
     * IMAGE_PATH is an absolute filesystem-style path with both a leading and a trailing slash. It
     * is not a URL and is not built from any root.
     */
    public static final String IMAGE_PATH = "/opt/uploadImg/";//用于生成图片路径的前缀地址
    /**
     * getImagePath joins IMAGE_PATH, the id, a dot and the suffix with no checks. For example,
     * ("abc", "jpg") gives "/opt/uploadImg/abc.jpg". A suffix that already starts with '.' yields
     * two dots, and a null argument becomes the text "null" through string concatenation. Because
     * this is a method call, it is evaluated at runtime rather than inlined like the fields.
     */
    public static final String getImagePath(String imgId, String imgSuffix) {
        return IMAGE_PATH + imgId + "." + imgSuffix;
    }
    /*有商店的小区商店列表*/
    public static final String STORE_BASE_DATA = PATH + "community/community-store-one";
    /*点击首页商城进入的那个页面*/
    public static final String COMMUNITY_SUPERMARKET = PATH + "shop/shop-home-page";
    /**
     * HIDE_ORDER is another "cash/" order operation, alongside CANCEL_ORDER and DELETE_ORDER, with
     * its own path.
     */
    public static final String HIDE_ORDER = PATH + "cash/hide-order";//隐藏订单
    /**
     * SHOP_CAR_DATA returns the whole trolley, whereas TOTAL_MONEY and CHOOSED_PRODUCT_TOTAL_MONEY
     * return only totals.
     */
    public static final String SHOP_CAR_DATA = PATH+"shop/cus-compile-trolley"; //获取用户购物车数据(获取全部)
    /*无人值守店铺活动优惠信息*/
    public static final String NO_PERSON_SHOP_LIST = PATH + "shop/search-shop";
    /**
     * SINA_PATH_ROOT ends with '/', so the entries after it append paths with no leading slash. It
     * shares its host with REGISTER_SUBMIT and TO_PAY_SINA but not with ROOT_PATH. TO_PAY_SINA is
     * under "/outer/" rather than "/interface/", so it cannot be expressed on this root.
     */
    public static final String SINA_PATH_ROOT = "https://www.pay-service.example/interface/";  //新浪支付根路径
    //查询是否有设置了支付密码
    public static final String IS_SET_PAY_PWD = SINA_PATH_ROOT + "customer/isSetPayPassword";
    //协议
    public static final String AGREEMENTS = SINA_PATH_ROOT+"rxf/openContracts";
    //新浪支付租房
    public static final String OPEN_RXF = SINA_PATH_ROOT+"rxf/open";
    //重置密码
    public static final String RESETPASSWD = SINA_PATH_ROOT+"rxf/resetPasswd";
    //查询账户
    public static final String QUERY_ACC = SINA_PATH_ROOT+"rxf/queryAcc";
    //检查验证码
    public static final String RXF_CHECKVALICODE = SINA_PATH_ROOT+"rxf/checkValicode";
    //退款
    public static final String RETURNMONEY = SINA_PATH_ROOT+"rxf/returnMoney";
    //跳转到对应的支付列表
    public static final String RXF_PAY = SINA_PATH_ROOT+"rxf/pay";
    //查询全部批次
    public static final String QUERY_BATCH_ALL = SINA_PATH_ROOT+"rxf/queryBatchAll";
    //查询最近7天的批次
    public static final String QUERY_BATCH_SEVEN_DAY = SINA_PATH_ROOT+"rxf/queryBatchSevenDay";
    //查询最近一个月的批次
    public static final String QUERY_BATCH_MONTH = SINA_PATH_ROOT+"rxf/queryBatchMonth";
    //修改支付密码
    public static final String MODIFY_SINA_PAY_PWD = SINA_PATH_ROOT+"customer/motifyPayPassword";
    //退款结果查询
    public static final String QUERY_RETUNED_ALL = SINA_PATH_ROOT+"rxf/queryBatchReturnedAll";
    //设置支付密码
    public static final String SET_SINA_PAY_PWD = SINA_PATH_ROOT+"customer/setPayPassword";
    //新浪支付
    public static final String TO_PAY_SINA = "https://www.pay-service.example/outer/outerOrderPay";
    //注册获取短信验证码验证码
    public static final String GET_SMS_CODE_REGISTER = SINA_PATH_ROOT + "customer/code";
    //注册
    public static final String LOGIN = SINA_PATH_ROOT + "customer/login";
    //忘记密码获取验证码
    public static final String FROGET_PASSWORD = SINA_PATH_ROOT + "customer/changepwd";
}
