package cn.talrator.merchant.model;

import java.io.Serializable;

public class GoodsSaleInfo implements Serializable{

    public int status;
    /**
     * start_time : 营销开始时间
     * end_time : 营销结束时间
     * price : 营销活动价格
     * limit : 可用数量
     * alias : 营销名称
     */
    public String start_time;
    public String end_time;
    /**
     * Unlike GoodsInfo's prices, this is parsed as a number.
     */
    public double price;
    public int limit;
    public String alias;


}
