// Stand-in for the app's backend: all its state, in memory.
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Db {
    public final Map<Integer, Shop> shops = new LinkedHashMap<>();
    /** Stored files by path ("/files/…"). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** SMS codes by phone + "/" + type: {code, epoch seconds sent}. */
    public final Map<String, long[]> smsCodes = new HashMap<>();
    public final SecureRandom random = new SecureRandom();
    private int lastId;

    public synchronized int nextId() {
        return ++lastId;
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized void message(Shop s, String title, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId());
        m.put("type", title);
        m.put("content", content);
        m.put("add_time", now());
        m.put("is_read", 0);
        s.news.add(m);
    }

    public synchronized Shop byPhone(String phone) {
        for (Shop s : shops.values()) {
            if (s.phone.equals(phone)) {
                return s;
            }
        }
        return null;
    }

    public synchronized Shop bySession(String session) {
        for (Shop s : shops.values()) {
            if (session != null && session.equals(s.session)) {
                return s;
            }
        }
        return null;
    }
}
