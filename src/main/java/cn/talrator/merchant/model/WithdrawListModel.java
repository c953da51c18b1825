/*
 * One withdrawal record: target account type, holder name and account number, amount as a string,
 * and processing step as an id/name pair.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class WithdrawListModel implements Serializable {

    public int id;
    public AccTypeBean acc_type;
    public String name;
    public String acc;
    public String params;
    public String price;
    public StepBean step;
    public String add_time;

    public static class AccTypeBean {

        public int id;
        public String name;

    }

    public static class StepBean {
        public int id;
        public String name;
    }

}
