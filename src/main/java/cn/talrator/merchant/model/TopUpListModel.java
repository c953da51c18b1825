/*
 * One top-up record with its payment type as an id/name pair, the amount as a string and the time
 * it was added.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class TopUpListModel  implements Serializable {

    public int id;
    public PayTypeBean pay_type;
    public String price;
    public String add_time;

    public static class PayTypeBean {

        public int id;
        public String name;
    }
}
