// Stand-in for the app's backend: the shop's audit (reviewed by the stand-in itself), the user
// centre, the store settings, system messages and the WeChat link.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class ShopApi {
    private static final String[] AUDIT_FIELDS = {"shop_name", "address", "shopkeeper", "contact_tel", "service"};
    private static final String[] AUDIT_NAMES = {"店铺名称", "店铺地址", "店主姓名", "联系电话", "店铺类型"};
    private static final int NONE = 0, WAITING = 1, PASSED = 2, REFUSED = 3;

    private ShopApi() {
    }

    static void register(final StubServer server) {
        final Db db = server.db;
        server.route("shop__examine_detail", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                if (s.examine.isEmpty()) {
                    Map<String, Object> empty = new LinkedHashMap<>();
                    empty.put("shop_name", "");
                    return empty;
                }
                return s.examine;
            }
        });
        server.route("shop__examine_submit", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                s.examine.clear();
                for (String key : AUDIT_FIELDS) {
                    if (req.p(key) != null) {
                        s.examine.put(key, req.p(key));
                    }
                }
                s.examine.put("lon", req.d("lon", 0));
                s.examine.put("lat", req.d("lat", 0));
                s.examine.put("pic", req.p("pic"));
                if (req.p("service") != null) {
                    s.service = req.p("service");
                }
                s.step = 1;
                s.audit = WAITING;
                s.auditInfo = "";
                return null;
            }
        });
        server.route("shop__examine_result", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                if (s.audit == NONE) {
                    s.audit = REFUSED;
                    s.auditInfo = "尚未提交店铺资料";
                } else if (s.audit == WAITING) {
                    s.auditInfo = review(server, s);
                    s.audit = s.auditInfo.isEmpty() ? PASSED : REFUSED;
                    if (s.audit == PASSED) {
                        s.step = Math.max(s.step, 2);
                        db.message(s, "审核", "您的店铺资料已审核通过，请完善店铺设置");
                    }
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("step", 1);
                result.put("status", s.audit == PASSED ? 1 : 0);
                result.put("info", s.audit == PASSED ? "审核通过" : s.auditInfo);
                return result;
            }
        });
        server.route("shop__info", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("shop_name", s.name());
                result.put("price", String.format(Locale.ROOT, "%.2f", OrderApi.todayTurnover(s)));
                result.put("nums", String.valueOf(OrderApi.todayCount(s)));
                return result;
            }
        });
        server.route("shop__info_detail", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                if (s.info != null) {
                    return s.info;
                }
                // not saved yet: what the audit data already tells
                Map<String, Object> extend = new LinkedHashMap<>();
                extend.put("lon", s.examine.get("lon"));
                extend.put("lat", s.examine.get("lat"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("address", s.examine.get("address"));
                info.put("contact_tel", s.examine.get("contact_tel"));
                info.put("send_type", 0);
                info.put("img_arr", new ArrayList<String>());
                info.put("shop_extends", extend);
                return info;
            }
        });
        server.route("shop__info_update", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                int sendType = req.i("send_type", 0);
                if (sendType < 0 || sendType > 3) {
                    throw new ApiError(1, "配送方式不正确");
                }
                List<String> images = new ArrayList<>();
                for (int i = 0; req.p("img_arr[" + i + "]") != null; i++) {
                    images.add(req.p("img_arr[" + i + "]"));
                }
                Map<String, Object> extend = new LinkedHashMap<>();
                extend.put("business_status", req.i("shop_extends[business_status]", 0));
                extend.put("welcome", req.p("shop_extends[welcome]"));
                extend.put("business_start_hours", req.p("shop_extends[business_start_hours]"));
                extend.put("business_end_hours", req.p("shop_extends[business_end_hours]"));
                extend.put("service_range", req.i("shop_extends[service_range]", 0));
                extend.put("lon", req.d("shop_extends[lon]", 0));
                extend.put("lat", req.d("shop_extends[lat]", 0));
                extend.put("start_price", req.d("shop_extends[start_price]", 0));
                extend.put("send_price", req.d("shop_extends[send_price]", 0));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("address", req.p("address"));
                info.put("contact_tel", req.p("contact_tel"));
                info.put("shop_logo", req.p("shop_logo"));
                info.put("send_type", sendType);
                info.put("img_arr", images);
                info.put("shop_extends", extend);
                s.info = info;
                s.step = 3;
                return null;
            }
        });
        server.route("shop__news", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                List<Map<String, Object>> page = new ArrayList<>();
                int offset = req.i("offset", 0);
                int rows = req.i("rows", 40);
                for (int i = s.news.size() - 1 - offset; i >= 0 && page.size() < rows; i--) {
                    page.add(s.news.get(i));
                }
                return page;
            }
        });
        server.route("shop__news_update", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                int id = req.i("id", -1);
                for (Map<String, Object> m : s.news) {
                    if (m.get("id").equals(id)) {
                        if (req.i("is_red", 0) == 1) {
                            m.put("is_read", 1);
                        }
                        if (req.i("is_del", 0) == 1) {
                            s.news.remove(m);
                        }
                        return null;
                    }
                }
                throw new ApiError(1, "消息不存在");
            }
        });
        server.route("shop__mp_wechat_info", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                List<Map<String, Object>> users = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = 0; i < s.customers.size(); i++) {
                    String[] c = s.customers.get(i);
                    if (seen.add(c[1]) && !s.unlinked.contains(c[1])) {
                        Map<String, Object> user = new LinkedHashMap<>();
                        user.put("id", i + 1);
                        user.put("nickname", c[0]);
                        user.put("icon", image(server, "/files/wx-" + s.id + "-" + (i + 1) + ".png", c[1].hashCode()));
                        users.add(user);
                    }
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("qr", image(server, "/files/qr-" + s.id + ".png", s.id * 0x2f6b1d));
                result.put("mp_wechat_user", users);
                return result;
            }
        });
        server.route("shop__mp_wechat_save", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = req.shop();
                Set<Integer> keep = new HashSet<>();
                for (int i = 0; req.p("wx[" + i + "]") != null; i++) {
                    keep.add(req.i("wx[" + i + "]", -1));
                }
                // ids are those shop__mp_wechat_info gives: a customer's first row
                Set<String> seen = new HashSet<>();
                for (int i = 0; i < s.customers.size(); i++) {
                    String phone = s.customers.get(i)[1];
                    if (seen.add(phone) && !keep.contains(i + 1)) {
                        s.unlinked.add(phone);
                    }
                }
                return null;
            }
        });
    }

    /** The stand-in's review: empty when the data is complete and its picture is a file stored here, else the reason. */
    private static String review(StubServer server, Shop s) {
        for (int i = 0; i < AUDIT_FIELDS.length; i++) {
            Object value = s.examine.get(AUDIT_FIELDS[i]);
            if (value == null || value.toString().trim().isEmpty()) {
                return "资料不完整：缺少" + AUDIT_NAMES[i];
            }
        }
        Object pic = s.examine.get("pic");
        String prefix = server.url("");
        if (pic == null || !pic.toString().startsWith(prefix)
                || !server.db.files.containsKey(pic.toString().substring(prefix.length()))) {
            return "证件照片无效，请重新上传";
        }
        return "";
    }

    /** URL of a generated solid-colour PNG at path, made on first use. */
    private static String image(StubServer server, String path, int rgb) {
        if (!server.db.files.containsKey(path)) {
            server.db.files.put(path, png(rgb, 64));
        }
        return server.url(path);
    }

    /** A size × size PNG in one colour. */
    static byte[] png(int rgb, int size) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
            for (int y = 0; y < size; y++) {
                deflate.write(0);
                for (int x = 0; x < size; x++) {
                    deflate.write(rgb >> 16);
                    deflate.write(rgb >> 8);
                    deflate.write(rgb);
                }
            }
            deflate.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
