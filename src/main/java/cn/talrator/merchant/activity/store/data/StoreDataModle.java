/*
 * Holds the fetched store profile that SetStoreDataActivity.setData shows. Opening hours, range,
 * prices and coordinates sit in the nested ShopExtendsBean.
 */
package cn.talrator.merchant.activity.store.data;

import java.io.Serializable;
import java.util.List;

public class StoreDataModle implements Serializable{
    public String address;//地址
    public String contact_tel;//电话
    public String shop_logo;//图片
    public int send_type;
    public List<String> img_arr;//轮播图

    public ShopExtendsBean shop_extends;

    public static class ShopExtendsBean implements Serializable {
        public int business_status;
        public String welcome;//欢迎语
        /**
         * Digits with the minutes in the last two places, for example 930 for 9:30.
         */
        public String business_start_hours;//开始营业时间
        public String business_end_hours;//结束营业时间
        public int service_range;//服务范围
        public double lon;//经度
        public double lat;//纬度
        public double start_price;//起送价格
        public double send_price;//配送价格
    }
}
