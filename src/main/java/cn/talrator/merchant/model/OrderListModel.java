/*
 * Order summary for lists, holding a subset of OrderInfo's fields: no goods, no log and no price
 * breakdown. Its nested types are declared anew here rather than shared with OrderInfo.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class OrderListModel implements Serializable {

    public int id;
    public String info;
    public String price;
    public String add_time;
    public StepBean step;
    public OrderAddressBean order_address;
    public SendTypeBean send_type;
    public DispatchBean dispatch;


    public static class OrderAddressBean {
        public String name;
        public String mobi;
        public String address;

        public String province_name;
        public String city_name;
        public String county_name;
    }
    public static class StepBean {
        public int id;
        public String name;

    }

    public static class SendTypeBean {
        public int id;
        public String name;

    }
    public static class DispatchBean {

        public int id;
        public String name;

    }
}
