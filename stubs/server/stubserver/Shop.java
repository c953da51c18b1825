// Stand-in for the app's backend: one merchant account and its shop.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Shop {
    public int id;
    public String phone, password, session;
    public int step;
    public String service = "";
    public double balance, profit;
    /** {name, phone} of customers who ordered; the WeChat link lists them. */
    public final List<String[]> customers = new ArrayList<>();

    /** Audit data as submitted (shop__examine_submit); audit: 0 none, 1 waiting, 2 passed, 3 refused. */
    public final Map<String, Object> examine = new LinkedHashMap<>();
    public int audit;
    public String auditInfo = "";
    /** Store settings (shop__info_update); null until the first save. */
    public Map<String, Object> info;
    /** System messages, newest last. */
    public final List<Map<String, Object>> news = new ArrayList<>();
    /** Phones of customers whose WeChat link the merchant removed (shop__mp_wechat_save). */
    public final Set<String> unlinked = new HashSet<>();

    public String name() {
        Object n = examine.get("shop_name");
        return n == null ? "" : (String) n;
    }
}
