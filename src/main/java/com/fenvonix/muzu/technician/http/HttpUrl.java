package com.fenvonix.muzu.technician.http;

/**
 * 基地址、接口地址
 *
 */
public class HttpUrl {

    //基地
    private static final String RELEASE_URL = "http://203.0.113.10:8080";

    //基地址可由系统属性 muzu.server 指定（如本机的测试服务器）
    public static final String URL = System.getProperty("muzu.server", RELEASE_URL);

    //用户登录接口
    public static final String LOGIN_POST_URL = URL + "/eFootbath/v1/driver/driverLogin";

    //更新用户信息
    public static final String UPDATE_USERINFO_POST_URL = URL + "/eFootbath/v1/verify/driver/updateDriverInfo";

    //更新技师上班状态
    public static final String WORK_POST_URL = URL + "/eFootbath/v1/verify/driver/updateWorkStatus";

    //更新技师定位
    public static final String LOCATION_POST_URL = URL + "/eFootbath/v1/verify/driver/updateCoordinates";

    //抢单
    public static final String GET_ORDER_URL = URL + "/eFootbath/v1/verify/order/receiveOrder";

    //获取技师所有订单
    public static final String ORDER_LISTINFO_POST_URL = URL + "/eFootbath/v1/verify/order/getDriverOrder";

    //获取技师未完成当前订单信息
    public static final String GET_UNFINISHED_ORDER_URL = URL + "/eFootbath/v1/verify/order/getNewOrderByDrivertel";

    //订单id获取订单数据
    public static final String GET_ORDERINFO_URL = URL + "/eFootbath/v1/verify/order/getOrderById";

    //提交订单
    public static final String POST_ORDER_URL = URL + "/eFootbath/v1/verify/order/submitOrder";

    //获取推送消息数据
    public static final String GET_MESSAGE_URL = URL + "/eFootbath/v1/verify/message/getMessage";

    //充值，生成订单Id接口
    public static final String GET_ORDERID_URL = URL + "/eFootbath/v1/verify/driver/addMoney";

    //获取账户交易明细
    public static final String GET_AMOUNT_DETAIL_URL = URL + "/eFootbath/v1/verify/driver/getRecordByUserid";

    //获取看看账户详情
    public static final String GET_DRIVER_URL = URL + "/eFootbath/v1/verify/driver/getDriver";

    //到账异步通知地址
    public static final String CHARGE_BACK_URL = URL + "/eFootbath/notifyOrder";

    //反馈信息
    public static final String FEEDBACK_URL = URL + "/eFootbath/v1/feedback/addFeedback";

    //检查更新信息
    public static final String CHECK_UPDATE_URL = URL + "/eFootbath/edition/driverEdition";
    //上传文件
    public static final String UPLOAD_URL = URL + "/eFootbath/fileUpload";
}
