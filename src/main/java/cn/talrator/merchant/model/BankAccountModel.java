/*
 * Bank or payment account record whose field names match the JSON keys; account type and status
 * arrive as nested id/name objects, which are also Serializable.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class BankAccountModel implements Serializable {

    public int id;
    public int uid;
    public AccTypeBean acc_type;
    public String name;
    public String acc;
    public StatusBean status;
    public String params;

    public static class AccTypeBean implements Serializable {
        public int id;
        public String name;
    }

    public static class StatusBean implements Serializable {
        public int id;
        public String name;
    }
}
