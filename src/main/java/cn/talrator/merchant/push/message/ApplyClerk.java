/*
 * Message for an application to serve as clerk; it reads nothing beyond the shared fields.
 */
package cn.talrator.merchant.push.message;

/**
 * Describe 申请充当店员消息
 */
public class ApplyClerk extends PushMessage {


    @Override
    public void build() throws Exception {
    }

    @Override
    public int getAction() {
        return super.getAction();
    }
}
