/*
 * Gson-mapped, serializable record of a shop's submitted audit data. AuditDataActivity fills its
 * form from these fields and rebuilds a Location from them.
 */
package cn.talrator.merchant.activity.material;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class  AuditDataModle implements Serializable {

    @SerializedName("shop_name")
    public String shop_name;

    /**
     * The JSON key is address, not shop_address.
     */
    @SerializedName("address")
    public String shop_address;

    @SerializedName("shopkeeper")
    public String shopkeeper;

    @SerializedName("contact_tel")
    public String contact_tel;

    @SerializedName("service")
    public String service;

    @SerializedName("lon")
    public double lon;

    @SerializedName("lat")
    public double lat;

    @SerializedName("pic")
    public String pic;

}
