/*
 * Single earning entry mapped from JSON, with date and price kept as unparsed strings.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class EarningInfo implements Serializable {

    public int id;
    public String code;
    public String name;
    public String date;
    public String price;
    public String address;
}
