// Stand-in for the app's backend: a shop's orders and their steps (shop__order_*), and the customer
// side that places them (POST /customer/order), since no customer app exists here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class OrderApi {
    private static final Map<Integer, List<Order>> ORDERS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class IdName {
        final int id;
        final String name;

        IdName(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Field names are the JSON keys of the app's OrderListModel and OrderInfo. */
    static final class Order {
        int id;
        String code, price, goods_price, send_price, info, service_time = "";
        long add_time;
        IdName step = new IdName(0, "新订单"), send_type, dispatch = new IdName(0, "待配送");
        final Map<String, String> order_address = new LinkedHashMap<>();
        final List<Map<String, Object>> order_goods = new ArrayList<>();
        /** Newest first. */
        final List<Map<String, Object>> log = new ArrayList<>();
        transient String authCode;
        transient double total;
        transient long doneTime;
    }

    private OrderApi() {
    }

    /** The shop's orders, newest first. */
    static List<Order> orders(Shop s) {
        List<Order> list = ORDERS.get(s.id);
        if (list == null) {
            list = new ArrayList<>();
            ORDERS.put(s.id, list);
        }
        return list;
    }

    /** Orders placed today and not cancelled. */
    public static int todayCount(Shop s) {
        return today(s).size();
    }

    /** The total of today's orders (those todayCount counts). */
    public static double todayTurnover(Shop s) {
        double sum = 0;
        for (Order o : today(s)) {
            sum += o.total;
        }
        return sum;
    }

    private static List<Order> today(Shop s) {
        List<Order> list = new ArrayList<>();
        String day = format(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
        for (Order o : orders(s)) {
            if (o.step.id < 3 && format(o.add_time, "yyyy-MM-dd").equals(day)) {
                list.add(o);
            }
        }
        return list;
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(seconds * 1000));
    }

    public static void register(final StubServer server) {
        final Db db = server.db;
        server.route("shop__order_list", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                String type = req.p("type");
                String keywords = req.p("keywords");
                List<Order> found = new ArrayList<>();
                for (Order o : orders(req.shop())) {
                    if (type == null ? keywords == null || matches(o, keywords) : inTab(o, type)) {
                        found.add(o);
                    }
                }
                return MoneyApi.page(found, req, 40);
            }
        });
        server.route("shop__order_detail", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                return find(req);
            }
        });
        server.route("shop__order_accept", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Order o = find(req);
                if (o.step.id != 0) {
                    throw new ApiError(1, "该订单不是新订单，不能接单");
                }
                o.step = new IdName(1, "已接单");
                o.dispatch = new IdName(0, "待配送");
                log(db, o, "商家已接单");
                return null;
            }
        });
        server.route("shop__order_start_send", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Order o = find(req);
                if (o.step.id != 1 || o.dispatch.id != 0 || o.send_type.id == 2) {
                    throw new ApiError(1, "该订单不是待配送订单");
                }
                o.dispatch = new IdName(1, "配送中");
                log(db, o, "商家开始配送");
                return null;
            }
        });
        server.route("shop__order_complete_send", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Order o = find(req);
                if (o.step.id != 1 || o.dispatch.id == 0) {
                    throw new ApiError(1, "该订单不在配送中");
                }
                checkCode(req, o);
                o.dispatch = new IdName(2, "已送达");
                complete(db, req.shop(), o, "订单已送达，交易完成");
                return null;
            }
        });
        server.route("shop__order_complete", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Order o = find(req);
                if (o.step.id != 1 || o.dispatch.id != 0 || o.send_type.id != 2) {
                    throw new ApiError(1, "该订单不是待自提订单");
                }
                checkCode(req, o);
                complete(db, req.shop(), o, "顾客已自提，交易完成");
                return null;
            }
        });
        server.route("shop__order_cancel", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Order o = find(req);
                if (o.step.id > 1) {
                    throw new ApiError(1, "该订单已结束，不能取消");
                }
                String reason = req.p("reason");
                o.step = new IdName(3, "商家取消");
                log(db, o, reason == null || reason.isEmpty() ? "商家取消了订单" : "商家取消了订单：" + reason);
                return null;
            }
        });
        server.routeRaw("/customer/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.answer(ex, "customer/order", new Handler() {
                    @Override
                    public Object handle(Req req) throws ApiError {
                        return place(server, req);
                    }
                });
            }
        });
    }

    /** A customer's order: shop_id, name, phone, address, send_type (1 delivery, 2 pickup), info and goods "gid:nums,…". */
    private static Object place(StubServer server, Req req) throws ApiError {
        Db db = server.db;
        Shop s = db.shops.get(req.i("shop_id", 0));
        if (s == null) {
            throw new ApiError(1, "店铺不存在");
        }
        String name = req.p("name");
        String phone = req.p("phone");
        int sendType = req.i("send_type", 1);
        if (name == null || name.isEmpty() || phone == null || phone.isEmpty()) {
            throw new ApiError(1, "请填写联系人和电话");
        }
        if (sendType != 1 && sendType != 2) {
            throw new ApiError(1, "配送方式不正确");
        }
        Order o = new Order();
        double goodsPrice = 0;
        for (String item : (req.p("goods") == null ? "" : req.p("goods")).split(",")) {
            GoodsApi.Goods g;
            int nums;
            try {
                String[] part = item.split(":");
                g = GoodsApi.find(s, Integer.parseInt(part[0].trim()));
                nums = Integer.parseInt(part[1].trim());
            } catch (RuntimeException e) {
                throw new ApiError(1, "商品格式不正确：" + item);
            }
            if (g == null || g.status != 1 || nums <= 0) {
                throw new ApiError(1, "商品不存在或已下架：" + item);
            }
            String price = g.is_active == 1 && g.active_price != null ? g.active_price : g.price;
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("gid", g.id);
            line.put("name", g.name);
            line.put("img", g.img);
            line.put("price", price);
            line.put("unit", g.unit);
            line.put("nums", nums);
            o.order_goods.add(line);
            goodsPrice += Double.parseDouble(price) * nums;
        }
        double sendPrice = sendType == 1 && s.info != null
                ? (Double) ((Map<?, ?>) s.info.get("shop_extends")).get("send_price") : 0;
        o.id = db.nextId();
        o.add_time = db.now();
        o.code = format(o.add_time, "yyyyMMddHHmmss") + o.id;
        o.authCode = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        o.total = goodsPrice + sendPrice;
        o.price = MoneyApi.money(o.total);
        o.goods_price = MoneyApi.money(goodsPrice);
        o.send_price = MoneyApi.money(sendPrice);
        o.info = req.p("info") == null ? "" : req.p("info");
        o.send_type = sendType == 1 ? new IdName(1, "送货上门") : new IdName(2, "到店自提");
        o.order_address.put("name", name);
        o.order_address.put("mobi", phone);
        o.order_address.put("address", req.p("address") == null ? "" : req.p("address"));
        o.order_address.put("province_name", "");
        o.order_address.put("city_name", "");
        o.order_address.put("county_name", "");
        log(db, o, "顾客已下单");
        orders(s).add(0, o);
        boolean known = false;
        for (String[] c : s.customers) {
            known |= c[1].equals(phone);
        }
        if (!known) {
            s.customers.add(new String[]{name, phone});
        }
        db.message(s, "订单", "您有新的订单" + o.code + "：" + name + "，￥" + o.price);
        server.notices.broadcast("您有新的订单");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", o.id);
        result.put("auth_code", o.authCode);
        return result;
    }

    private static boolean inTab(Order o, String type) throws ApiError {
        switch (type) {
            case "new":
                return o.step.id == 0;
            case "need_send":
                return o.step.id == 1 && o.dispatch.id == 0 && o.send_type.id == 1;
            case "need_complete":
                return o.step.id == 1 && (o.dispatch.id != 0 || o.send_type.id != 1);
            case "complete":
                return o.step.id >= 2;
            default:
                throw new ApiError(1, "未知的订单类型：" + type);
        }
    }

    private static boolean matches(Order o, String keywords) {
        return o.code.contains(keywords) || String.valueOf(o.id).equals(keywords)
                || o.order_address.get("name").contains(keywords) || o.order_address.get("mobi").contains(keywords)
                || o.order_address.get("address").contains(keywords);
    }

    private static Order find(Req req) throws ApiError {
        int id = req.i("id", -1);
        for (Order o : orders(req.shop())) {
            if (o.id == id) {
                return o;
            }
        }
        throw new ApiError(1, "订单不存在");
    }

    /** The typed (auth_code) or scanned (qr_code) code must be the order's confirmation code. */
    private static void checkCode(Req req, Order o) throws ApiError {
        String code = req.p("auth_code") != null ? req.p("auth_code") : req.p("qr_code");
        if (!o.authCode.equals(code == null ? null : code.trim())) {
            throw new ApiError(1, "确认码错误");
        }
    }

    private static void complete(Db db, Shop s, Order o, String info) {
        o.step = new IdName(2, "已完成");
        o.doneTime = db.now();
        log(db, o, info);
        s.balance += o.total;
        s.profit += o.total;
        MoneyApi.log(db, s, 3, "订单收入", o.total, 0);
    }

    private static void log(Db db, Order o, String info) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("info", info);
        entry.put("add_time", db.now());
        entry.put("step_name", o.step.id == 1 && o.dispatch.id == 1 ? o.dispatch.name : o.step.name);
        o.log.add(0, entry);
    }
}
