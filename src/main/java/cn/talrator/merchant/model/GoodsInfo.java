/*
 * Product record mapped from JSON. Field names match the keys except saleInfo, which is read from
 * goods_active. Prices are kept as strings, while status and the activity flag are ints.
 */
package cn.talrator.merchant.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsInfo implements Serializable {
    public int id;
    public int status;
    public int is_active;

    public String name ;

    public String pid ;

    public String img ;

    public String unit ;

    public String code ;

    public String price ;

    public String active_price ;

    /**
     * Stays null when a reply has no goods_active key, so readers must check it before using the
     * promotion data.
     */
    @SerializedName("goods_active")
    public GoodsSaleInfo saleInfo;


    @Override
    public String toString() {
        return "GoodsInfo{" +
                "id=" + id +
                ", status=" + status +
                ", is_active=" + is_active +
                ", name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", img='" + img + '\'' +
                ", unit='" + unit + '\'' +
                ", code='" + code + '\'' +
                ", price='" + price + '\'' +
                ", active_price='" + active_price + '\'' +
                ", saleInfo=" + saleInfo +
                '}';
    }
}
