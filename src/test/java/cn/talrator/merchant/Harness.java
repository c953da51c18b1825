package cn.talrator.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import com.loopj.android.http.AsyncHttpClient;

import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.utils.Preferences;
import stubserver.Shop;
import stubserver.StubServer;

/**
 * Test helpers: the stub server the app is pointed at (pom.xml sets merchant.host to it), waiting
 * for the app's asynchronous requests, and following the screens the app starts.
 */
public final class Harness {
    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", 18080), Integer.getInteger("stub.wsport", 18081));
            // The app's one AsyncHttpClient shares an HttpContext between its requests, and a local
            // server answers so fast that a request can end while another is between setting and
            // reading it ("Connection has been shut down"). A network's delay hides that window;
            // here the app's requests go one at a time.
            Field client = MyHttpClient.class.getDeclaredField("client");
            client.setAccessible(true);
            ((AsyncHttpClient) client.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
        }
        return server;
    }

    private static int phones;

    /**
     * A merchant at the given audit step and store type, known to the server and logged in on the
     * app, as after a login.
     */
    public static Shop merchant(int step, String service) throws Exception {
        StubServer server = server();
        Shop shop = new Shop();
        synchronized (server.db) {
            shop.id = server.db.nextId();
            shop.phone = String.valueOf(13900000000L + (++phones));
            shop.password = "123456";
            shop.session = "session" + shop.id;
            shop.step = step;
            shop.service = service;
            server.db.shops.put(shop.id, shop);
        }
        Account account = new Account();
        account.session = shop.session;
        account.service = service;
        account.shopId = shop.id;
        account.dataStep = step;
        Preferences preferences = Preferences.getPreferences();
        preferences.setIsLogin(true);
        preferences.setAccountName(shop.phone);
        preferences.setAccount(account);
        return shop;
    }

    /** POSTs a form to the stub server (e.g. a customer's order to /customer/order); answers its body. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url(path)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next toast and returns its text. */
    public static String toast() throws Exception {
        final int before = ShadowToast.shownToastCount();
        until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity starts another one and returns its intent. */
    public static Intent started(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** The texts a person sees on the screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
