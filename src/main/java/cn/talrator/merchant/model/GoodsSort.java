/*
 * Product category mapped from JSON. nums is a string while order_id is an int, and toString
 * prints all five fields.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class GoodsSort implements Serializable {
    public int id;
    public String name;
    public String img;
    public String nums;
    public int order_id;

    @Override
    public String toString() {
        return "GoodsSort{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", nums='" + nums + '\'' +
                ", order_id='" + order_id + '\'' +
                '}';
    }
}
