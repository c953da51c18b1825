package cn.talrator.merchant.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's WeChat payment parameters, copied unchanged into a PayReq by PayManager.sendPay.
 */
public class WechatPayModel {
    public DataBean data;

    public static class DataBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        @SerializedName("package")
        public String packageX;
        public String sign;
    }
}
