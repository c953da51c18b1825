package cn.talrator.merchant.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the issuing bank from a card's first six digits (its BIN), using a small table of
 * well-known Chinese debit card BINs. The user can correct the name on screen.
 */
public class BankNumberUtils {
    private static final Map<String, String> BANKS = new HashMap<>();

    static {
        BANKS.put("622202", "中国工商银行");
        BANKS.put("622208", "中国工商银行");
        BANKS.put("621226", "中国工商银行");
        BANKS.put("622848", "中国农业银行");
        BANKS.put("622845", "中国农业银行");
        BANKS.put("621700", "中国建设银行");
        BANKS.put("622700", "中国建设银行");
        BANKS.put("436742", "中国建设银行");
        BANKS.put("601382", "中国银行");
        BANKS.put("456351", "中国银行");
        BANKS.put("621661", "中国银行");
        BANKS.put("622260", "交通银行");
        BANKS.put("622262", "交通银行");
        BANKS.put("622588", "招商银行");
        BANKS.put("621483", "招商银行");
        BANKS.put("621799", "中国邮政储蓄银行");
        BANKS.put("622188", "中国邮政储蓄银行");
        BANKS.put("622521", "上海浦东发展银行");
        BANKS.put("622568", "广发银行");
        BANKS.put("622622", "中国民生银行");
        BANKS.put("622909", "兴业银行");
        BANKS.put("622660", "中国光大银行");
        BANKS.put("622630", "华夏银行");
    }

    /**
     * The bank's name, or "" for a BIN not in the table.
     */
    public static String getNameOfBank(String bin) {
        String name = BANKS.get(bin);
        return name == null ? "" : name;
    }
}
