/*
 * Holds the server address, the paths of each interface relative to it, and a seal-type value.
 */
package com.evtelin.signature.httptemporary;

/**
 * 服务器地址与接口路径
 */
public class OkHttpConfig {
    public static String BASE_URL = "http://127.0.0.1:3000/";

    /** 手绘签名的印章类型 */
    public static final String DRAW_SEAL = "3";

    /**
     * The user/ paths cover verification codes, registration, login and logout, passwords, profile
     * data, binding a phone or mail address, the signing password and face recognition.
     */
    public static final String G_VERIFICATION_CODE = "user/gVerificationCode";
    public static final String CHECK_IMAGE_VALIDCODE = "user/checkGVerificationCode";
    public static final String P_VERIFICATION_CODE = "user/pVerificationCode";
    public static final String CHECK_P_VERIFICATION_CODE = "user/checkPVerificationCode";
    public static final String USER_REGISTER = "user/register";
    public static final String LOGIN = "user/login";
    public static final String LOGOUT = "user/logout";
    public static final String FORGET_PASSWORD = "user/forgetPassword";
    public static final String MODIFY_PASSWORD = "user/modifyPassword";
    public static final String USERINFO = "user/userInfo";
    public static final String BASE_INFO = "user/baseInfo";
    public static final String BINDING_MOBILE = "user/bindingMobile";
    public static final String CHANGE_M_VERIFICATION_CODE = "user/mVerificationCode";
    public static final String CHECK_M_VERIFICATION_CODE = "user/checkMVerificationCode";
    public static final String BINDING_MAIL = "user/bindingMail";
    public static final String BIND_SIGN_PASSWORD = "user/bindSignPassword";
    public static final String REST_SIGN_PASSWORD = "user/resetSignPassword";
    public static final String CHECK_PCODE_OR_SIGN_PASSWORD = "user/checkSignPassword";
    public static final String FACE_RECOGNITION = "user/faceRecognition";
    /**
     * The config/ pair reads and updates the user's system settings. Their switches arrive in the
     * form shown by SystemSettingBean.
     */
    public static final String GET_SYSTEM_CONFIG = "config/get";
    public static final String UPDATE_SYSTEM_CONFIG = "config/update";
    /**
     * The contacts/ and contract/ paths list contacts and contracts, count contracts, fetch page
     * images and sign locations, and refuse, revoke or sign a contract.
     */
    public static final String CONTACTS_LIST = "contacts/list";
    public static final String GET_CONTRACT = "contract/list";
    public static final String GET_CONTRACT_QUANTITY = "contract/quantity";
    public static final String GET_PDF_IMAGE = "contract/pdfImage";
    public static final String GET_MY_LOCATION = "contract/myLocation";
    public static final String REFUSE_CONTRACT = "contract/refuse";
    public static final String REVOKE_CONTRACT = "contract/revoke";
    public static final String SUBMIT_SIGN = "contract/sign";
    /**
     * The seal/ paths list, delete, preview, upload, produce and add seals, and fetch the seals
     * and users granted to the current user.
     */
    public static final String SEAL_MY_LIST = "seal/myList";
    public static final String DELETE_SEAL = "seal/delete";
    public static final String GRANT_TO_ME_SEAL = "seal/grantToMeSeal";
    public static final String GRANT_TO_ME_USER = "seal/grantToMeUser";
    public static final String PREVIEW_SEAL = "seal/preview";
    public static final String SEAL_UPLOAD = "seal/upload";
    public static final String PRODUCT_SEAL = "seal/product";
    public static final String SEAL_ADD = "seal/add";
    /** 注册服务协议页面 */
    public static final String USER_AGREEMENT = "signH5/artical.html";
}
