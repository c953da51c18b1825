// Stand-in for the app's backend: a shop's balance and money log, withdraw accounts and
// withdrawals, WeChat recharges (left unpaid: WeChat Pay is not rebuilt) and the earnings made from
// completed orders.
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MoneyApi {
    private static final Map<Integer, List<LogRow>> LOGS = new HashMap<>();
    private static final Map<Integer, List<Account>> ACCOUNTS = new HashMap<>();
    private static final Map<Integer, List<Cash>> CASHES = new HashMap<>();
    private static final Map<Integer, List<Recharge>> RECHARGES = new HashMap<>();
    /** Earnings period codes (the app's R.array.itemCheck): dayN / monthN = the last N days / months, all = everything. */
    private static final Pattern PERIOD = Pattern.compile("(day|month)(\\d+)|all");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The app's MoneyInOutModel. */
    static final class LogRow {
        int id;
        OrderApi.IdName act;
        String in_price, out_price, curr;
        long add_time;
    }

    /** The app's BankAccountModel. */
    static final class Account {
        int id, uid;
        OrderApi.IdName acc_type, status = new OrderApi.IdName(1, "正常");
        String name, acc, params;
    }

    /** The app's WithdrawListModel. */
    static final class Cash {
        int id;
        OrderApi.IdName acc_type, step = new OrderApi.IdName(0, "审核中");
        String name, acc, params, price;
        long add_time;
    }

    /** The app's TopUpListModel; only a paid one is listed and credited. */
    static final class Recharge {
        int id;
        OrderApi.IdName pay_type = new OrderApi.IdName(1, "微信");
        String price;
        long add_time;
        transient boolean paid;
    }

    private MoneyApi() {
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The rows asked for by the request's offset and rows. */
    static <T> List<T> page(List<T> all, Req req, int rows) {
        int from = Math.min(Math.max(req.i("offset", 0), 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(req.i("rows", rows), 0))));
    }

    private static <T> List<T> of(Map<Integer, List<T>> map, Shop s) {
        List<T> list = map.get(s.id);
        if (list == null) {
            list = new ArrayList<>();
            map.put(s.id, list);
        }
        return list;
    }

    /** Adds a money-log row; call it after changing s.balance, which it records as the balance after. */
    public static void log(Db db, Shop s, int act, String actName, double in, double out) {
        LogRow row = new LogRow();
        row.id = db.nextId();
        row.act = new OrderApi.IdName(act, actName);
        row.in_price = money(in);
        row.out_price = money(out);
        row.curr = money(s.balance);
        row.add_time = db.now();
        of(LOGS, s).add(0, row);
    }

    private static void checkPassword(Shop s, Req req) throws ApiError {
        if (!s.password.equals(req.p("password"))) {
            throw new ApiError(1, "密码错误");
        }
    }

    private static Account account(Shop s, Req req) throws ApiError {
        int id = req.i("id", -1);
        for (Account a : of(ACCOUNTS, s)) {
            if (a.id == id) {
                return a;
            }
        }
        throw new ApiError(1, "提现账户不存在");
    }

    private static Account newAccount(Db db, Shop s, int type, String typeName) {
        Account a = new Account();
        a.id = db.nextId();
        a.uid = s.id;
        a.acc_type = new OrderApi.IdName(type, typeName);
        of(ACCOUNTS, s).add(a);
        return a;
    }

    /** The shop's completed orders. */
    private static List<OrderApi.Order> completed(Shop s) {
        List<OrderApi.Order> list = new ArrayList<>();
        for (OrderApi.Order o : OrderApi.orders(s)) {
            if (o.step.id == 2) {
                list.add(o);
            }
        }
        return list;
    }

    /** WeChat's MD5 signature over the sorted fields, with the stand-in's key. */
    private static String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "key=stand-in").getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(StubServer server) {
        final Db db = server.db;
        server.route("shop__account", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("money", money(s.balance));
                result.put("profit", money(s.profit));
                return result;
            }
        });
        server.route("shop__money_log", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                return page(of(LOGS, req.shop()), req, 51);
            }
        });
        server.route("shop__cash_acc", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                List<Account> list = new ArrayList<>();
                for (Account a : of(ACCOUNTS, req.shop())) {
                    if (req.p("status") == null || a.status.id == req.i("status", -1)) {
                        list.add(a);
                    }
                }
                return list;
            }
        });
        server.route("shop__cash_acc_insert", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                checkPassword(s, req);
                String acc = req.p("acc") == null ? "" : req.p("acc").replace(" ", "");
                if (acc.length() < 6 || req.p("name") == null || req.p("params") == null) {
                    throw new ApiError(1, "请填写持卡人、卡号和银行名称");
                }
                Account a = newAccount(db, s, 0, "银行卡");
                a.name = req.p("name");
                a.acc = acc;
                a.params = req.p("params");
                return null;
            }
        });
        server.route("shop__cash_acc_mp_wechat", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                checkPassword(s, req);
                String code = req.p("code");
                if (code == null || code.length() < 6) {
                    throw new ApiError(1, "微信授权失败");
                }
                // the stand-in sign-in's code stands for the WeChat user
                Account a = newAccount(db, s, 1, "微信");
                a.name = "微信用户" + code.substring(0, 6);
                a.acc = code;
                a.params = "";
                return null;
            }
        });
        server.route("shop__cash_acc_del", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                checkPassword(s, req);
                of(ACCOUNTS, s).remove(account(s, req));
                return null;
            }
        });
        server.route("shop__cash_insert", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                checkPassword(s, req);
                Account a = account(s, req);
                double price = req.d("price", 0);
                if (price <= 0 || price > s.balance) {
                    throw new ApiError(1, price <= 0 ? "请输入提现金额" : "余额不足");
                }
                s.balance -= price;
                Cash cash = new Cash();
                cash.id = db.nextId();
                cash.acc_type = a.acc_type;
                cash.name = a.name;
                cash.acc = a.acc;
                cash.params = a.params;
                cash.price = money(price);
                cash.add_time = db.now();
                of(CASHES, s).add(0, cash);
                log(db, s, 2, "提现", 0, price);
                db.message(s, "提现", "您申请提现" + cash.price + "元到" + a.acc_type.name + "（" + a.name + "），正在审核中");
                return null;
            }
        });
        server.route("shop__cash", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                return page(of(CASHES, req.shop()), req, 40);
            }
        });
        server.route("shop__recharge_wechat", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                double price = req.d("price", 0);
                if (req.i("pay_type", 1) != 1 || price <= 0) {
                    throw new ApiError(1, "充值金额不正确");
                }
                Recharge r = new Recharge();
                r.id = db.nextId();
                r.price = money(price);
                r.add_time = db.now();
                of(RECHARGES, s).add(0, r);
                // the prepay order WeChat Pay would be asked to settle; nothing is credited here
                Map<String, String> data = new LinkedHashMap<>();
                data.put("appid", "YOUR_WECHAT_APP_ID");
                data.put("partnerid", "stand-in");
                // WeChat Pay hands out the prepay id from its own order call; here it is built
                // from the recharge id, so it names no order that WeChat Pay knows of.
                data.put("prepayid", "prepay-" + r.id);
                data.put("noncestr", String.format("%016x", RANDOM.nextLong()));
                data.put("timestamp", String.valueOf(r.add_time));
                data.put("package", "Sign=WXPay");
                // WeChat Pay computes this with the merchant's own API key, while this stub always
                // signs with one fixed key, so the value matches only this stub's own computation.
                data.put("sign", sign(data));
                return Collections.singletonMap("data", data);
            }
        });
        server.route("shop__recharge_list", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                List<Recharge> paid = new ArrayList<>();
                for (Recharge r : of(RECHARGES, req.shop())) {
                    if (r.paid) {
                        paid.add(r);
                    }
                }
                return page(paid, req, 40);
            }
        });
        server.route("shop__account_revenue", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                String type = req.p("type") == null ? "" : req.p("type");
                Matcher m = PERIOD.matcher(type);
                if (!m.matches()) {
                    throw new ApiError(1, "未知的统计周期：" + type);
                }
                boolean byDay = "day".equals(m.group(1));
                Calendar from = Calendar.getInstance();
                from.set(Calendar.HOUR_OF_DAY, 0);
                from.set(Calendar.MINUTE, 0);
                from.set(Calendar.SECOND, 0);
                from.set(Calendar.MILLISECOND, 0);
                Calendar thisMonth = (Calendar) from.clone();
                thisMonth.set(Calendar.DAY_OF_MONTH, 1);
                long monthStart = thisMonth.getTimeInMillis() / 1000;
                if (byDay) {
                    from.add(Calendar.DAY_OF_MONTH, 1 - Integer.parseInt(m.group(2)));
                } else if (m.group(1) != null) {
                    from = thisMonth;
                    from.add(Calendar.MONTH, 1 - Integer.parseInt(m.group(2)));
                } else {
                    from.setTimeInMillis(0);
                }
                long start = from.getTimeInMillis() / 1000;
                double total = 0, month = 0;
                // newest period first: {sum, count}
                Map<String, double[]> periods = new TreeMap<>(Collections.<String>reverseOrder());
                for (OrderApi.Order o : completed(s)) {
                    if (o.doneTime >= monthStart) {
                        month += o.total;
                    }
                    if (o.doneTime >= start) {
                        total += o.total;
                        String key = OrderApi.format(o.doneTime, byDay ? "yyyy-MM-dd" : "yyyy-MM");
                        double[] sum = periods.get(key);
                        if (sum == null) {
                            sum = new double[2];
                            periods.put(key, sum);
                        }
                        sum[0] += o.total;
                        sum[1]++;
                    }
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, double[]> e : periods.entrySet()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("date", e.getKey());
                    row.put("price", money(e.getValue()[0]));
                    row.put("nums", (int) e.getValue()[1]);
                    list.add(row);
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("price", money(total));
                result.put("month_price", money(month));
                result.put("list", list);
                return result;
            }
        });
        server.route("shop__account_revenue_detail", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                // date: a day (yyyy-MM-dd) or a month (yyyy-MM) of the revenue list
                String date = req.p("date") == null ? "" : req.p("date");
                List<Map<String, Object>> list = new ArrayList<>();
                for (OrderApi.Order o : completed(req.shop())) {
                    if (OrderApi.format(o.doneTime, "yyyy-MM-dd").startsWith(date)) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("id", o.id);
                        row.put("code", o.code);
                        row.put("name", o.order_address.get("name"));
                        row.put("date", OrderApi.format(o.add_time, "yyyy-MM-dd HH:mm"));
                        row.put("price", o.price);
                        row.put("address", o.order_address.get("address"));
                        list.add(row);
                    }
                }
                return page(list, req, 100);
            }
        });
    }
}
