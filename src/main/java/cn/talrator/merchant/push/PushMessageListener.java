/*
 * Receiver for PushMessageCenter, which calls the single-message method first and then the list
 * method for the same action.
 */
package cn.talrator.merchant.push;

import cn.talrator.merchant.push.message.PushMessage;

import java.util.List;

public interface PushMessageListener {

   void onRecivePushMessage(int action,PushMessage pushMessage);
   void onRecivePushMessages(int action,List<PushMessage> pushMessages);

}
