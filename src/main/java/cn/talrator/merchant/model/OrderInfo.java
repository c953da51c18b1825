/*
 * Full order detail mapped from JSON: totals, status step, delivery type and dispatcher as id/name
 * pairs, the delivery address, the ordered goods and a status log. Its nested classes have the
 * same shapes as OrderListModel's but are separate types, so values of one cannot be assigned to
 * the other.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

    public int id;
    public String price;
    public String info;
    public String code;
    public String add_time;
    public String send_price;
    public String goods_price;
    public StepBean step;
    public SendTypeBean send_type;

    public DispatchBean dispatch;

    public OrderAddressBean order_address;

    /**
     * Each goods row keeps its unit price as a string and its quantity in nums; each log entry
     * pairs a step name with its text and time.
     */
    public List<OrderGoodsBean> order_goods;
    public List<LogBean> log;

    public String service_time;


    public static class DispatchBean {

        public int id;
        public String name;

    }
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
    public static class LogBean {
        public String info;
        public String add_time;
        public String step_name;

    }

    public static class SendTypeBean {
        public int id;
        public String name;

    }


    public static class OrderGoodsBean {

        public int gid;
        public String name;
        public String img;
        public String price;
        public String unit;
        public int nums;
    }
}
