package com.evtelin.signature.constant;

public class LFConstants {
    /***********************  Error Message  ***********************/
    public static final String ERROR_CAMERA_REFUSE = "相机权限获取失败或权限被拒绝";
    public static final String ERROR_UNKNOW = "未知结果";
    public static final String ERROR_SCAN_CANCEL = "扫描被取消";
    public static final String ERROR_PARSE_FAIL = "网络异常, 请稍后重试";
    public static final String ERROR_SDK_INITIALIZE = "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误";

    /***********************  License Const  ***********************/
    public static final int DAYS_BEFORE_LIC_EXPIRED = 500;      // license到期前多少天显示license到期提示
    /**
     * The base URL has no trailing slash, so LICENSE_MIDDLE_PATH or any other segment must add its
     * own separator when joined. It points at this machine's licence server; not final, so a test can
     * point it at its own port.
     */
    public static String LICENSE_INFO_URL = "http://127.0.0.1:3000";
    public static final String LICENSE_MIDDLE_PATH = "lfOCRIDLicense";
}
