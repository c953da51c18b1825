/*
 * Earnings summary with a total, a monthly total and per-date rows of amount and count, amounts
 * kept as strings.
 */
package cn.talrator.merchant.model;

import java.util.List;

public class EarningsModel {

    public String price;
    public String month_price;
    public List<ListBean> list;

    public static class ListBean {

        public String date;
        public String price;
        public int nums;
    }
}
