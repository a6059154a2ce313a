/*
 * Shared string constants. The login auth code, user ID and push ID keys are the shared-preference
 * keys that MuzuApp reads and writes. The rest are plain keys, fragment names and two action
 * strings prefixed with the package name, all compared by value wherever they are used.
 */
package com.fenvonix.muzu.technician.constant;

public class Constant {
    public static final String ORDER_RESULT_KEY = "order_result_bool_key";
    
    /** 登录认证码 */
    public static final String SP_LOGIN_AUTH = "login_auth";
    /** 登录的USER_ID */
    public static final String SP_LOGIN_USER_ID = "login_user_id";
    /** PUSH ID */
    public static final String SP_PUSH_ID = "SP_PUSH_ID";
    
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    
    public static final String PUSH_CONTENT = "PUSH_CONTENT";
    
    
    public static final String IS_ABOUT = "IS_ABOUT";
    
    public static final String ORDER_DETAIL = "ORDER_DETAIL";
    
    public static final String FRAGMENT_ORDER = "fragment_order";
    
    public static final String FRAGMENT_ORDER_PAYMENT = "fragment_order_payment";
    
    public static final String FRAGMENT_ORDER_RESULT = "fragment_order_result";
    
    public static final String PUSH_MAIN_ACTION = "com.fenvonix.muzu.technician.PUSH_MAIN_ACTION";

    public static final String RELOAD_USERINFO_ACTION = "com.fenvonix.muzu.technician.RELOAD_USERINFO_ACTION";
}
