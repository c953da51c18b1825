/*
 * Turns a push payload in JSON into a typed message object. A static table maps each action number
 * to a subclass; the two static build factories parse the JSON, pick the subclass, create it
 * reflectively, fill the shared fields (title, content, source text, id, action), then call the
 * subclass's own build() so it can read extra fields from the stored source text. Any failure
 * along the way is logged and the factory returns null instead of throwing, so callers must check
 * for null. Read state (isRead) and creation time stay changeable after construction.
 */
package cn.talrator.merchant.push.message;

import cn.talrator.merchant.push.MessageType;
import cn.talrator.merchant.utils.Logs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describe 基类
 *  {
 "m_content": {
 "n_extras": {
 "i": 25685,
 "a": 20
 },
 "n_title": "标题",
 "n_content": "内容"
 }
 }
 */
public abstract class PushMessage {

    public final static String TAG = PushMessage.class.getSimpleName();
    /**
     * 最外层的消息内容
     */
    public static final String KEY_M_CONTENT = "m_content";
    /**
     * 通知内容
     */
    public static final String KEY_N_CONTENT = "n_content";
    /**
     * 标题
     */
    public static final String KEY_TITLE = "n_title";
    /**
     * Object inside m_content that carries the id ("i") and action ("a") and any subclass fields,
     * such as the "sn" that OrderMessage reads.
     */
    public static final String KEY_N_EXTRAS = "n_extras";
    /**
     * 消息id
     */
    public static final String KEY_AD_ID = "i";
    /**
     * 消息类型
     */
    public static final String KEY_ACTION = "a";


    /**
     * Filled once in the static block and only read afterwards; more than one action may map to
     * the same subclass, and an action absent from it makes both factories log a warning and
     * return null.
     */
    private static final Map<Integer, Class<? extends PushMessage>> map = new HashMap<Integer, Class<? extends PushMessage>>();

    static {
        map.put(MessageType.ACTION_ORDER_NEW, OrderMessage.class);
        map.put(MessageType.ACTION_ORDER_COURIER_ACCEPT, OrderMessage.class);
        map.put(MessageType.ACTION_ORDER_SEND_COMPLETE, OrderMessage.class);
        map.put(MessageType.ACTION_NEW_REQUEST_DISTRIBUTION, ApplyClerk.class);
    }

    /**
     * Kept as an int with 0 as the starting value; setIsRead stores whatever value the caller
     * passes.
     */
    private int isRead = 0;

    /**
     * Takes the m_content object as text, with the id and action already known to the caller;
     * title and content are read from the top level of that text.
     */
    public static PushMessage build(String alertMessage, int action, String id) {
        try {
            Class<? extends PushMessage> clazz = map.get(action);
            if (clazz != null) {
                JSONObject m_content = new JSONObject(alertMessage);
                // Reflection needs a public no-argument constructor in every mapped subclass, or
                // an exception is thrown and logged.
                PushMessage message = clazz.newInstance();
                // optString gives an empty string, not null, when the title or content key is
                // missing.
                message.title = m_content.optString(KEY_TITLE);
                message.content = m_content.optString(KEY_N_CONTENT);
                // Keeps the caller's raw text so that subclass build() methods can parse their own
                // fields from it.
                message.sourceMessage = alertMessage;
                message.id = id;
                message.action = action;
                // Runs last, because subclasses read getSourceMessage(), which is only set in the
                // lines above.
                message.build();
                return message;
            } else {
                Logs.w(TAG, "Not find action = " + action + " define.");
            }
        } catch (Exception e) {
            Logs.e(TAG, "PushMessage build", e);
        }

        return null;
    }


    /**
     * Takes the whole payload: it descends into m_content, then n_extras, and reads the id as a
     * string and the action as an int; a missing level or key throws and ends in null.
     */
    public static PushMessage build(String alertMessages) {
        try {
            JSONObject content = new JSONObject(alertMessages);
            JSONObject m_content = content.getJSONObject(KEY_M_CONTENT);
            JSONObject extra = m_content.getJSONObject(KEY_N_EXTRAS);
            String id = extra.getString(KEY_AD_ID);
            int action = extra.getInt(KEY_ACTION);

            Class<? extends PushMessage> clazz = map.get(action);
            if (clazz != null) {
                PushMessage message = clazz.newInstance();
                message.title = m_content.optString(KEY_TITLE);
                message.content = m_content.optString(KEY_N_CONTENT);
                // Stores the re-serialised m_content object rather than the outer text, so
                // subclasses see the same shape as with the other factory.
                message.sourceMessage = m_content.toString();
                message.id = id;
                message.action = action;
                message.build();
                return message;
            } else {
                Logs.w(TAG, "Not find action = " + action + " define.");
            }
        } catch (Exception e) {
            Logs.e(TAG, "PushMessage build", e);
        }

        return null;
    }

    private String title;

    private String content;

    private int action;

    private String sourceMessage;

    private String id;
    /**
     * Set when the instance is created, i.e. during build; setCreateTime can replace it, for
     * example with a stored time.
     */
    private long createTime = System.currentTimeMillis();

    /**
     * 构建消息
     */
    public abstract void build() throws Exception;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getAction() {
        return action;
    }

    public String getSourceMessage() {
        return sourceMessage;
    }

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
