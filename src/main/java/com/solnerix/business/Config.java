/*
 * Builds full endpoint URLs for login, community services, purchases and store orders by joining
 * the server root, a fixed interface segment and a path. Each value is a static final computed
 * once when the class first loads, so a root changed after that is never seen here.
 */
package com.solnerix.business;

public class Config {
    private static final String INTERFACE = "/interface/";

    //登录相关
    public static final String AUTH_CURRENT_CUS            = Business.getRoot() + INTERFACE + "auth/current-cus";  //根据cusId 获取用户信息
    public static final String AUTH_AUTOLOGIN              = Business.getRoot() + INTERFACE + "auth/autoLogin ";  //自动登录凭证

    //社区相关
    public static final String COMMUNITY_STOR_SERVE_LIST   = Business.getRoot() + INTERFACE + "community/store-serve-list"; //根据商户ID获取服务列表
    public static final String COMMUNITY_SERVICE_LIST      = Business.getRoot() + INTERFACE + "community/community-service-list"; //根据小区ID获取服务列表
    public static final String COMMUNITY_STOR_LIST         = Business.getRoot() + INTERFACE + "community/community-store-list"; //获取小区商户列表
    public static final String CASH_STORE_SERVE_BUY        = Business.getRoot() + INTERFACE + "cash/store-serve-buy"; //服务下单
    public static final String CASH_STORE_SERVE_PAY        = Business.getRoot() + INTERFACE + "cash/store-serve-pay"; //弹性服务下单
    public static final String STORE_ORDER_LIST            = Business.getRoot() + INTERFACE + "store/store-order-list";//根据用户id获取订单列表
    public static final String STORE_APPOINTMENT_ORDER_LIST= Business.getRoot() + INTERFACE + "store/store-appointment-order-list";//预约单订单列表
    public static final String STORE_ORDER_INFO            = Business.getRoot() + INTERFACE + "store/store-order-info"; //根据商户订单id查看商户订单详情
    public static final String STORE_MERCHANT_ORDER_AFFIRM = Business.getRoot() + INTERFACE + "store/merchant-order-affirm";   //商户确认订单
    public static final String STORE_CANCEL_ORDER          = Business.getRoot() + INTERFACE + "store/cancel-store-order";  //用户取消/拒绝订单
    public static final String STORE_DELETE_STORE_ORDER    = Business.getRoot() + INTERFACE + "store/delete-store-order"; //删除订单
}
