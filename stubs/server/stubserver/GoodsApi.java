// Stand-in for the app's backend: a shop's goods and categories (shop__goods_*) and the shared goods
// bank (goods_bank.json) that goods are looked up in and copied from.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GoodsApi {
    private static final Map<Integer, List<Goods>> GOODS = new HashMap<>();
    private static final Map<Integer, List<Sort>> SORTS = new HashMap<>();
    /** The categories a new shop starts with, by store type (shop.service); catering shops make their own. */
    private static final Map<String, String[]> DEFAULT_SORTS = new HashMap<>();
    private static final List<BankItem> BANK = Arrays.asList(new Gson().fromJson(new InputStreamReader(
            GoodsApi.class.getResourceAsStream("/stubserver/goods_bank.json"), StandardCharsets.UTF_8), BankItem[].class));

    static {
        DEFAULT_SORTS.put("52", new String[]{"水洗", "干洗"});
        DEFAULT_SORTS.put("178", new String[]{"拼团", "特惠"});
        DEFAULT_SORTS.put("272", new String[]{"水果", "蔬菜"});
        DEFAULT_SORTS.put("568", new String[]{"饮料", "零食", "日用品"});
        DEFAULT_SORTS.put("687", new String[]{"特产", "礼盒"});
    }

    /** Field names are the JSON keys of the app's GoodsInfo; order_id is the stock. */
    static final class Goods {
        int id, status = 1, is_active;
        String pid = "0", name, img, unit, code, price, active_price, order_id;
        Sale goods_active;
    }

    /** The app's GoodsSaleInfo; times in epoch seconds. */
    static final class Sale {
        int status, limit;
        long start_time, end_time;
        double price;
        String alias;
    }

    /** The app's GoodsSort; nums is counted when listed. */
    static final class Sort {
        int id, order_id;
        String name, img = "", nums;
    }

    static final class BankItem {
        String barcode, name, price, unit, img, description;
    }

    private GoodsApi() {
    }

    private static List<Goods> goods(Shop s) {
        List<Goods> list = GOODS.get(s.id);
        if (list == null) {
            list = new ArrayList<>();
            GOODS.put(s.id, list);
        }
        return list;
    }

    /** The shop's goods of this id, or null. */
    static Goods find(Shop s, int id) {
        for (Goods g : goods(s)) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private static List<Sort> sorts(Db db, Shop s) {
        List<Sort> list = SORTS.get(s.id);
        if (list == null) {
            list = new ArrayList<>();
            String[] names = DEFAULT_SORTS.get(s.service);
            for (int i = 0; names != null && i < names.length; i++) {
                Sort sort = new Sort();
                sort.id = db.nextId();
                sort.name = names[i];
                sort.order_id = i + 1;
                list.add(sort);
            }
            if (!s.service.isEmpty()) {
                SORTS.put(s.id, list);
            }
        }
        return list;
    }

    private static Sort sort(Db db, Req req) throws ApiError {
        int id = req.i("id", -1);
        for (Sort sort : sorts(db, req.shop())) {
            if (sort.id == id) {
                return sort;
            }
        }
        throw new ApiError(1, "分类不存在");
    }

    /** Sets what the request sends; goods_active[…] comes with the full goods form only. */
    private static void update(Goods g, Req req) throws ApiError {
        g.pid = or(req.p("pid"), g.pid);
        g.name = or(req.p("name"), g.name);
        g.img = or(req.p("img"), g.img);
        g.unit = or(req.p("unit"), g.unit);
        g.code = or(req.p("code"), g.code);
        g.price = or(req.p("price"), g.price);
        g.order_id = or(req.p("order_id"), g.order_id);
        g.status = req.i("status", g.status);
        g.is_active = req.i("is_active", g.is_active);
        if (req.p("goods_active[status]") != null) {
            Sale sale = new Sale();
            sale.status = req.i("goods_active[status]", 0);
            sale.limit = req.i("goods_active[limit]", 0);
            sale.start_time = seconds(req.p("goods_active[start_time]"));
            sale.end_time = seconds(req.p("goods_active[end_time]"));
            sale.price = req.d("goods_active[price]", 0);
            sale.alias = req.p("goods_active[alias]");
            g.goods_active = sale;
            g.active_price = MoneyApi.money(sale.price);
        }
        if (g.is_active == 0) {
            g.goods_active = null;
            g.active_price = null;
        }
    }

    private static String or(String value, String old) {
        return value == null ? old : value;
    }

    /** "yyyy-MM-dd" → epoch seconds; empty → 0. */
    private static long seconds(String date) throws ApiError {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            throw new ApiError(1, "日期格式不正确：" + date);
        }
    }

    private static boolean has(Shop s, String code) {
        for (Goods g : goods(s)) {
            if (code.equals(g.code)) {
                return true;
            }
        }
        return false;
    }

    public static void register(StubServer server) {
        final Db db = server.db;
        server.route("shop__goods_sort_list", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                // type 1: only goods whose field (status or is_active) has the value; type 2: all
                String field = req.i("type", 2) == 1 ? req.p("field") : null;
                String value = req.p("value");
                List<Sort> list = new ArrayList<>(sorts(db, s));
                for (Sort sort : list) {
                    int n = 0;
                    for (Goods g : goods(s)) {
                        if (g.pid.equals(String.valueOf(sort.id)) && (field == null
                                || String.valueOf("is_active".equals(field) ? g.is_active : g.status).equals(value))) {
                            n++;
                        }
                    }
                    sort.nums = String.valueOf(n);
                }
                Collections.sort(list, new Comparator<Sort>() {
                    @Override
                    public int compare(Sort a, Sort b) {
                        return a.order_id - b.order_id;
                    }
                });
                return list;
            }
        });
        server.route("shop__goods_sort_insert", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                if (req.p("name") == null || req.p("name").trim().isEmpty()) {
                    throw new ApiError(1, "请输入分类名称");
                }
                Sort sort = new Sort();
                sort.id = db.nextId();
                sort.name = req.p("name").trim();
                sort.order_id = req.i("order_id", 0);
                sorts(db, s).add(sort);
                return null;
            }
        });
        server.route("shop__goods_sort_update", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Sort sort = sort(db, req);
                if (req.p("name") != null) {
                    if (req.p("name").trim().isEmpty()) {
                        throw new ApiError(1, "请输入分类名称");
                    }
                    sort.name = req.p("name").trim();
                }
                sort.order_id = req.i("order_id", sort.order_id);
                return null;
            }
        });
        server.route("shop__goods_sort_del", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Sort sort = sort(db, req);
                Shop s = req.shop();
                for (Goods g : goods(s)) {
                    if (g.pid.equals(String.valueOf(sort.id))) {
                        throw new ApiError(1, "该分类下还有商品，不能删除");
                    }
                }
                sorts(db, s).remove(sort);
                return null;
            }
        });
        server.route("shop__goods_list", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                String pid = req.p("pid");
                String status = req.p("status");
                String active = req.p("is_active");
                String name = req.p("name");
                List<Goods> found = new ArrayList<>();
                for (Goods g : goods(req.shop())) {
                    if ((pid == null || pid.equals(g.pid))
                            && (status == null || status.isEmpty() || status.equals(String.valueOf(g.status)))
                            && (active == null || active.isEmpty() || active.equals(String.valueOf(g.is_active)))
                            && (name == null || g.name.contains(name))) {
                        found.add(g);
                    }
                }
                return MoneyApi.page(found, req, 40);
            }
        });
        server.route("shop__goods_detail", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Goods g = find(req.shop(), req.i("id", -1));
                if (g == null) {
                    throw new ApiError(1, "商品不存在");
                }
                return g;
            }
        });
        server.route("shop__goods_insert", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Goods g = new Goods();
                update(g, req);
                g.id = db.nextId();
                goods(req.shop()).add(0, g);
                return null;
            }
        });
        server.route("shop__goods_update", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Goods g = find(req.shop(), req.i("id", -1));
                if (g == null) {
                    throw new ApiError(1, "商品不存在");
                }
                update(g, req);
                return null;
            }
        });
        server.route("shop__goods_del", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                if (!goods(s).remove(find(s, req.i("id", -1)))) {
                    throw new ApiError(1, "商品不存在");
                }
                return null;
            }
        });
        server.route("shop__goods_bank", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                boolean byCode = "code".equals(req.p("field"));
                String keywords = req.p("keywords") == null ? "" : req.p("keywords").trim();
                List<Map<String, Object>> found = new ArrayList<>();
                for (int i = 0; i < BANK.size(); i++) {
                    BankItem b = BANK.get(i);
                    if (byCode ? b.barcode.equals(keywords) : b.name.contains(keywords)) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("id", i + 1);
                        row.put("status", 1);
                        row.put("is_active", 0);
                        row.put("name", b.name);
                        row.put("pid", "0");
                        row.put("img", b.img);
                        row.put("unit", b.unit);
                        row.put("code", b.barcode);
                        row.put("price", b.price);
                        row.put("already", has(s, b.barcode) ? 1 : 0);
                        found.add(row);
                    }
                }
                return MoneyApi.page(found, req, 51);
            }
        });
        server.route("shop__goods_bank_insert", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                if (req.p("id[0]") == null) {
                    throw new ApiError(1, "请选择要添加的商品");
                }
                // copies go into the shop's first category
                Sort first = null;
                for (Sort sort : sorts(db, s)) {
                    if (first == null || sort.order_id < first.order_id) {
                        first = sort;
                    }
                }
                String pid = first == null ? "0" : String.valueOf(first.id);
                for (int i = 0; req.p("id[" + i + "]") != null; i++) {
                    int id = req.i("id[" + i + "]", 0);
                    if (id < 1 || id > BANK.size()) {
                        throw new ApiError(1, "商品库中没有该商品：" + req.p("id[" + i + "]"));
                    }
                    BankItem b = BANK.get(id - 1);
                    if (!has(s, b.barcode)) {
                        Goods g = new Goods();
                        g.id = db.nextId();
                        g.pid = pid;
                        g.name = b.name;
                        g.img = b.img;
                        g.unit = b.unit;
                        g.code = b.barcode;
                        g.price = b.price;
                        goods(s).add(0, g);
                    }
                }
                return null;
            }
        });
    }
}
