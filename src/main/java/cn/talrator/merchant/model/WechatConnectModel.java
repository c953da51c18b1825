/*
 * WeChat link data: a qr string and the list of linked WeChat users, each with an id, nickname and
 * icon.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;
import java.util.List;

public class WechatConnectModel implements Serializable {

    public String qr;
    public List<MpWechatUserBean> mp_wechat_user;

    public static class MpWechatUserBean {

        public int id;
        public String nickname;
        public String icon;
    }
}
