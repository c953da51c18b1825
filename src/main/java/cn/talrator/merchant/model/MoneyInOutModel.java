/*
 * One balance change row with its action type as an id/name pair and its in, out and curr amounts
 * kept as strings.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class MoneyInOutModel  implements Serializable {

    public int id;
    public ActBean act;
    public String in_price;
    public String out_price;
    public String curr;
    public String add_time;



    public static class ActBean {

        public int id;
        public String name;

    }
}
