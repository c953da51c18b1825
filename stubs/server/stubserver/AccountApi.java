// Stand-in for the app's backend: SMS codes (a stand-in SMS gateway that writes them to the log),
// register, login, password reset and the app version check.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AccountApi {
    static final String SMS_REGISTER = "10";
    static final String SMS_RESET = "11";
    /** Seconds a code stays valid. */
    private static final int SMS_VALID = 600;
    private static final String APK = "/files/Merchant.apk";

    private AccountApi() {
    }

    static void register(final StubServer server) {
        final Db db = server.db;
        db.files.put(APK, apk());
        server.route("get_sms_verify_code", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                String mobi = req.p("mobi");
                String type = req.p("type");
                if (mobi == null || !mobi.matches("1\\d{10}") || type == null) {
                    throw new ApiError(1, "手机号码不正确");
                }
                long code = 100000 + db.random.nextInt(900000);
                db.smsCodes.put(mobi + "/" + type, new long[]{code, db.now()});
                System.out.println("SMS to " + mobi + " (type " + type + "): 验证码 " + code);
                return null;
            }
        });
        server.route("register_account", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                String mobi = req.p("mobi");
                String password = req.p("password");
                if (mobi == null || password == null || password.isEmpty()) {
                    throw new ApiError(1, "请填写手机号和密码");
                }
                if (db.byPhone(mobi) != null) {
                    throw new ApiError(1, "该手机号已注册");
                }
                checkCode(db, mobi, SMS_REGISTER, req.p("code"));
                Shop s = new Shop();
                s.id = db.nextId();
                s.phone = mobi;
                s.password = password;
                s.session = newSession(db);
                db.shops.put(s.id, s);
                return account(s);
            }
        });
        server.route("login_account", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                Shop s = db.byPhone(String.valueOf(req.p("mobi")));
                if (s == null || !s.password.equals(req.p("password"))) {
                    throw new ApiError(1, "账号或密码错误");
                }
                // a new login ends the session of the previous one
                s.session = newSession(db);
                return account(s);
            }
        });
        server.route("reset_pwd", new Handler() {
            @Override
            public Object handle(Req req) throws ApiError {
                String mobi = req.p("mobi");
                String password = req.p("password");
                Shop s = db.byPhone(String.valueOf(mobi));
                if (s == null) {
                    throw new ApiError(1, "该手机号未注册");
                }
                if (password == null || password.isEmpty()) {
                    throw new ApiError(1, "请填写新密码");
                }
                checkCode(db, mobi, SMS_RESET, req.p("code"));
                s.password = password;
                return null;
            }
        });
        server.route("check_app_version", new Handler() {
            @Override
            public Object handle(Req req) {
                int latest = Integer.getInteger("stub.latestVersion", 1);
                Map<String, Object> info = new LinkedHashMap<>();
                if (req.i("verc", 0) < latest) {
                    info.put("is_update", 1);
                    info.put("content", System.getProperty("stub.updateNotes", "新版本 " + latest + " 已发布"));
                    info.put("force", Boolean.getBoolean("stub.forceUpdate") ? 1 : 0);
                    info.put("url", server.url(APK));
                } else {
                    info.put("is_update", 0);
                    info.put("force", 0);
                }
                return info;
            }
        });
    }

    /** The latest code sent to mobi for type, unexpired; it is used up once it matches. */
    static void checkCode(Db db, String mobi, String type, String code) throws ApiError {
        long[] sent = db.smsCodes.get(mobi + "/" + type);
        if (sent == null || code == null || !code.equals(String.valueOf(sent[0]))) {
            throw new ApiError(1, "验证码错误");
        }
        if (db.now() - sent[1] > SMS_VALID) {
            db.smsCodes.remove(mobi + "/" + type);
            throw new ApiError(1, "验证码已过期，请重新获取");
        }
        db.smsCodes.remove(mobi + "/" + type);
    }

    static String newSession(Db db) {
        return new BigInteger(130, db.random).toString(32);
    }

    /** The body the app parses as Account. */
    static Map<String, Object> account(Shop s) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("session", s.session);
        a.put("service", s.service);
        a.put("shop_id", s.id);
        a.put("data_supplement_step", s.step);
        return a;
    }

    /** A small zip (an APK is one) standing for the latest release. */
    private static byte[] apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in update package served by the stand-in backend.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
