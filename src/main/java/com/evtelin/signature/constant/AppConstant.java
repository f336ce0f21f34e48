/*
 * Collects shared string keys and int codes as static fields, grouped by the Chinese labels into
 * contract list, PDF, ID card and face recognition, seal and account change sections. Nothing runs
 * here; the class only holds values. Fields marked final are fixed, and the final strings are
 * compile-time constants copied into the code that uses them. The many plain static fields can be
 * reassigned at runtime, and a change is then seen by every reader in the process. Most string
 * values repeat their own field name, with the exceptions noted below.
 */
package com.evtelin.signature.constant;

/**
 * app全局常量
 */

public class AppConstant {

    /**
     * Not final, like many fields here, so its value can be replaced at runtime.
     */
    public static String TITLE = "TITLE";

    public static String HAS_SET_SIGN_PASSWORD = "1";//是否设置协签密码的标识
    /**
     * Both flags hold the same value "1", so a string that matches one constant also matches the
     * other.
     */
    public static String HAS_SET_SIGN_SMS = "1";//是否设置协签短信的标识

    //把前置或后置摄像头预览的文件路径保存下来
    public static String PREVIEW_CAMERA_FILE = "PREVIEW_CAMERA_FILE";
    /**
     * 用户个人或企业认证状态
     */
    public static int USER_PERSON = 1;
    /**
     * USER_PERSON is 1 and USER_COMPANY is 2; both are non-final ints and can be changed at
     * runtime.
     */
    public static int USER_COMPANY = 2;

    public static String CONTRACT_STATUS = "CONTRACT_STATUS";//当前合同状态

    /**
     * The eight values below are lowercase words that differ from their names, for example
     * CONTRACT_LIST_OVERDUE is "expiry" and CONTRACT_LIST_MY is "myself".
     */
    public static final String CONTRACT_LIST_TYPE = "CONTRACT_LIST_TYPE";//合同列表类型
    public static final String CONTRACT_LIST_ALL = "all";
    public static final String CONTRACT_LIST_MY = "myself";
    public static final String CONTRACT_LIST_DRAFT = "draft";
    public static final String CONTRACT_LIST_FINISH = "finish";
    public static final String CONTRACT_LIST_OVERDUE= "expiry";
    public static final String CONTRACT_LIST_OTHER = "other";
    public static final String CONTRACT_LIST_REFUSE = "refuse";
    public static final String CONTRACT_LIST_REVOKE = "revoke";

    public static String PDF_PATH = "PDF_PATH";//pdf路径
    public static String PDF_FILE_LIST = "PDF_FILE_LIST";//首页合同跳转到意愿认证的LIST
    /**
     * Final, unlike PDF_PATH and PDF_FILE_LIST beside it, so only this one is inlined where it is
     * used.
     */
    public static final String PDF_STATUS = "PDF_STATUS";//pdf状态

    public static String PDF_ID = "PDF_ID";//pdf合同id
    public static String PDF_NAME = "PDF_NAME";//pdf名称
    public static String PDF_TAG = "PDF_TAG";//pdf合同标识

    public static final String PDF_LOCATION = "PDF_LOCATION";

    public static String LOCATION_LIST = "LOCATION_LIST";
    public static String CURRENT_PDF_BEAN = "CURRENT_PDF_BEAN";//当前签发合同实体
    public static String REFRESH_CONTRACT = "REFRESH_CONTRACT";
    public static String REFUSE_CONTRACT = "REFUSE_CONTRACT";//拒签
    public static String REFRESH_HOME = "REFRESH_HOME";

    /**
     * 身份证识别
     */
    public final static String SCAN_ID_CARD = "SCAN_ID_CARD";//扫描身份证
    /**
     * These three values are lowercase and differ from their field names, unlike most keys in this
     * class.
     */
    public final static String LIVE_BITMAP = "live_bitmap";//头像实时位图
    public final static String ID_CARD_CROP_FRONT_BITMAP = "crop_front_bitmap";//裁剪身份证头像
    public final static String BITMAP = "bitmap";//人脸位图
    public static String BEGIN_SIGN = "BEGIN_SIGN";

    public static String ID_CARD_FRONT_BITMAP = "ID_CARD_FRONT_BITMAP";//身份证正面数据
    public static String ID_CARD_BACK_BITMAP = "ID_CARD_BACK_BITMAP";//身份证背面数据

    /**
     * 人是否使用摄像框扫描身份证标识
     */
    public final static String HAS_RECOGNITION = "HAS_RECOGNITION";
    public final static String FACE_RECOGNITION_FAIL = "FACE_RECOGNITION_FAIL";
    public final static String FACE_RECOGNITION_RESULT = "FACE_RECOGNITION_RESULT";
    public final static String FACE_RECOGNITION_GET_USER_INFO = "FACE_RECOGNITION_GET_USER_INFO";
    public final static String FACE_RECOGNITION_SUCCESS = "FACE_RECOGNITION_SUCCESS";

    /**
     * 签发协议界面接收
     */
    public static final String CONTRACT_FROM_ACCOUNT = "CONTRACT_FROM_ACCOUNT";//发起方的账户名
    public static final String CONTRACT_SIGN_STATE = "CONTRACT_SIGN_STATE";
    //回调界面的标签
    public static final String CONTRACT_THEME = "CONTRACT_THEME";//标题
    public static final String CONTRACT_SINGER_MOBILE = "CONTRACT_SINGER_MOBILE";//签署人手机号码
    public static final String CONTRACT_SIGN_START_TIME = "CONTRACT_SIGN_START_TIME";//签署时间
    /**
     * Shares the 签署时间 label with CONTRACT_SIGN_START_TIME but holds a different string, and unlike
     * it is not final.
     */
    public static String CONTRACT_FORMAT_TIME = "CONTRACT_FORMAT_TIME";//签署时间

    /**
     * sealView,图章的类型
     */
    public static final int MY_PERSONAL_SEAL = 2;
    /**
     * MY_PERSONAL_SEAL is 2, the same number as USER_COMPANY; equal values across groups in this
     * class carry no link.
     */
    public final static int MY_DRAW_SEAL = 3;

    /**
     * 协签相关
     */
    public final static int ADD_SEAL_STATUS = -1000;//添加协签
    /**
     * Both status codes are negative, so neither can equal the seal type values 2 and 3.
     */
    public final static int ADD_DRAW_SEAL_STATUS = -2000;//手绘协签
    public static String SIGN_BASE_ID = "SIGN_BASE_ID";
    public static String PDF_TITLE = "PDF_TITLE";
    public static String IS_SEND = "IS_SEND";
    public static String SHOW_DELETE_ICON = "SHOW_DELETE_ICON";
    /**
     * SHOW_DELETE_ICON and HIDE_DELETE_ICON hold distinct strings, so the two never match each
     * other.
     */
    public static String HIDE_DELETE_ICON = "HIDE_DELETE_ICON";
    //合同列表json
    public static String CONTRACT_DETAIL = "CONTRACT_DETAIL";//合同详情
    public static String CONTRACT_ITEM_BEAN = "CONTRACT_ITEM_BEAN";

    /**
     * 更换手机号码或邮箱
     */
    public static final String OLD_MOBILE = "OLD_MOBILE";
    public static final String OLD_EMAIL = "OLD_EMAIL";

    public static final String BUNDLE = "BUNDLE";//bundle

    public static final String REFRESH_CONTRACT_LIST = "REFRESH_CONTRACT_LIST";//刷新合同列表

    //当上传图片后，刷新 我的企业印章，我的个人的易于，我的手绘印章三个界面都要刷新
    public static String REFRESH_MY_SEAL = "REFRESH_MY_SEAL";//刷新我的印章
    public static String SEAL_LIST = "SEAL_LIST";

    //我的易捷，我的印章
    public static String VP_ITEM = "VP_ITEM";

    //上传的界面
    public static final String PIC_PNG = "png";
    /**
     * PIC_PNG and PIC_GIF hold bare lowercase extensions with no leading dot.
     */
    public static final String PIC_GIF = "gif";

    //删除认证图章
    public static String DELETE_SEAL = "DELETE_SEAL";
    public static String REVOKE_CONTRACT = "REVOKE_CONTRACT";//撤回
    /**
     * Differs from REVOKE_OR_DELETE_TYPE in both value and letter case, so the two are separate
     * keys.
     */
    public static String Revoke_OR_DELETE_CONTRACT = "Revoke_OR_DELETE_CONTRACT";//刷新合同是撤回还是已删除

    //已删除数据
    public static final String REVOKE_OR_DELETE_TYPE = "REVOKE_OR_DELETE_TYPE";

    //刷新合同各种数量
    public static String REFRESH_CONTRACT_QUANTITY = "REFRESH_CONTRACT_QUANTITY";

    public final static String FRONT_CARD_VIEW_DATA = "FRONT_CARD_VIEW_DATA";
    /**
     * Holds "mFrontCardViewData", a different string from FRONT_CARD_VIEW_DATA, so the two keys
     * are not interchangeable.
     */
    public final static String MFRONTCARDVIEWDATA = "mFrontCardViewData";
    /**
     * A string key, separate from the int ADD_SEAL_STATUS despite the similar name.
     */
    public static String ADD_SEAL = "ADD_SEAL";
}
