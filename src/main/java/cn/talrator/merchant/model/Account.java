/*
 * Login account filled by Gson from the JSON keys named in SerializedName. WelcomeManager reads it
 * from Preferences and uses dataStep to pick the start screen.
 */
package cn.talrator.merchant.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account implements Serializable {
    @SerializedName("session")
    public String session;

    @SerializedName("service")
    public String service;

    @SerializedName("shop_id")
    public int shopId;

    @SerializedName("data_supplement_step")
    public int dataStep;


    @Override
    public String toString() {
        return "Account{" +
                "shopId=" + shopId +
                ", dataStep=" + dataStep +
                ", session='" + session + '\'' +
                ", service='" + service + '\'' +
                '}';
    }
}
