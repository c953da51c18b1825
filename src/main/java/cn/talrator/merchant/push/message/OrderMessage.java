/*
 * Order message that, after the base factory fills the shared fields, pulls the "sn" string out of
 * the n_extras object of the stored JSON.
 */
package cn.talrator.merchant.push.message;

import org.json.JSONObject;

/**
 * Describe 订单操作流程消息
 */
public class OrderMessage extends PushMessage {

    private String sn;


    @Override
    public void build() throws Exception {
        // The source here is the m_content object the factory stored, so n_extras sits at its top
        // level; a missing key or "sn" throws, and the factory then returns null.
        JSONObject jsonMess = new JSONObject(getSourceMessage());
        JSONObject objExtra = jsonMess.getJSONObject(KEY_N_EXTRAS);
        sn = objExtra.getString("sn");
    }

    public String getSn() {
        return sn;
    }

    @Override
    public int getAction() {
        return super.getAction();
    }
}
