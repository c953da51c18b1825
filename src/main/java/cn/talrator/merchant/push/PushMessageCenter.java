/*
 * Single shared hub that routes push messages to listeners by action code. Listeners are held in a
 * map from action code to a set of listeners. parseMsgResults builds a PushMessage from the raw
 * text and calls onRecivePushMessage on each listener for that action. It then calls
 * onRecivePushMessages on the same listeners with the messages grouped by action. Every public
 * instance method is synchronized, so registration and dispatch do not overlap.
 */
package cn.talrator.merchant.push;

import cn.talrator.merchant.push.message.PushMessage;
import cn.talrator.merchant.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 推送消息通知中心，按消息类型分发给已注册的监听者
 */
public class PushMessageCenter implements MessageType {

    public static final String TAG = PushMessageCenter.class.getSimpleName();

    private static PushMessageCenter INSTANCE = new PushMessageCenter();

    /**
     * Because each action maps to a set, a listener is stored at most once per action, though it
     * may be stored under several actions.
     */
    private Map<Integer, Set<PushMessageListener>> listeners = new HashMap<Integer, Set<PushMessageListener>>();

    private PushMessageCenter() {
    }

    public static PushMessageCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the set the first time an action is used; registering a listener that is already
     * present leaves the set unchanged.
     */
    public synchronized void registerListener(int action,
                                              PushMessageListener listener) {
        Set<PushMessageListener> list = listeners.get(action);
        if (null == list) {
            //用键值对按消息类型保存对应的观察者
            list = new HashSet<PushMessageListener>();
            list.add(listener);
            listeners.put(action, list);
        } else {
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }

    }

    /**
     * Does nothing when the action has no set or the listener is absent; emptied sets stay in the
     * map.
     */
    public synchronized void unRegisterListener(int action,
                                                PushMessageListener listener) {
        Set<PushMessageListener> list = listeners.get(action);
        if (null != list) {
            //从观察者中移出当前的观察者
            list.remove(listener);
            listeners.put(action, list);
        }
    }

    /**
     * Removes the listener from the set of every action in one pass.
     */
    public synchronized void unRegisterListeners(PushMessageListener listener) {

        for (Set<PushMessageListener> list : listeners.values()) {
            list.remove(listener);
        }

    }

    /**
     * Each call dispatches at most one message, so the grouping map ends up with one action
     * holding a one-element list. Listeners are called while their set is being iterated, so a
     * listener must not register or unregister for that action from inside the callback, because
     * changing the set mid-iteration throws.
     */
    public synchronized void parseMsgResults(String msgs) {
        Map<Integer, List<PushMessage>> message = new HashMap<Integer, List<PushMessage>>();
        Logs.i(TAG, "parseMsgResults content = " + msgs);
        PushMessage msg = PushMessage.build(msgs);

        //is there a real message?
        if (null != msg) {
            int action = msg.getAction();
            List<PushMessage> ms = message.get(action);
            if (null == ms) {
                ms = new ArrayList<PushMessage>();
                message.put(action, ms);
            }

            ms.add(msg);
            Set<PushMessageListener> set = listeners.get(action);
            if (null != set) {
                for (PushMessageListener listener : set) {
                    listener.onRecivePushMessage(action, msg);
                }
            }

            Iterator<Map.Entry<Integer, List<PushMessage>>> it = message
                    .entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, List<PushMessage>> entry = it.next();
                set = listeners.get(entry.getKey());
                if (null != set) {
                    for (PushMessageListener listener : set) {
                        listener.onRecivePushMessages(entry.getKey(),
                                entry.getValue());
                    }
                }
            }

        }
    }

}
