package cn.talrator.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.model.Account;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's stored settings, in one SharedPreferences file of the application context.
 */
public class Preferences {
    private final SharedPreferences sp;

    private Preferences() {
        sp = MyApp.getContext().getSharedPreferences("merchant", Context.MODE_PRIVATE);
    }

    /** Reads the current application's preferences. */
    public static Preferences getPreferences() {
        return new Preferences();
    }

    public boolean getIsLogin() {
        return sp.getBoolean("IsLogin", false);
    }

    public void setIsLogin(boolean isLogin) {
        sp.edit().putBoolean("IsLogin", isLogin).apply();
    }

    /**
     * The phone number of the last login.
     */
    public String getAccountName() {
        return sp.getString("AccountName", "");
    }

    public void setAccountName(String name) {
        sp.edit().putString("AccountName", name).apply();
    }

    /**
     * The stored account, or null when none is stored.
     */
    public Account getAccount() {
        return GsonUtil.fromJson(sp.getString("Account", ""), Account.class);
    }

    public void setAccount(Account account) {
        sp.edit().putString("Account", GsonUtil.toJson(account)).apply();
    }

    /**
     * True until the guide has been shown once.
     */
    public boolean getOpenTime() {
        return sp.getBoolean("OpenTime", true);
    }

    public void setOpenTime(boolean openTime) {
        sp.edit().putBoolean("OpenTime", openTime).apply();
    }

    /**
     * The stored account's session, or "" when no account is stored.
     */
    public String getSession() {
        Account account = getAccount();
        return account == null || account.session == null ? "" : account.session;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * A Serializable object stored by setObject, or null when it is absent or unreadable.
     */
    public Object getObject(String key) {
        String data = sp.getString(key, "");
        if (data.length() == 0) return null;
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT))).readObject();
        } catch (Exception e) {
            Logs.e("Preferences", e);
            return null;
        }
    }

    /**
     * Stores a Serializable object; null removes the key.
     */
    public void setObject(String key, Object object) {
        if (object == null) {
            sp.edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            Logs.e("Preferences", e);
        }
    }
}
