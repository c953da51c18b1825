package cn.talrator.merchant.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 描述：数字处理工具类
 */
public class NumberUtils {
    //保留指定位数小数（四舍五入）
    public static double keepDecimalPlacesByDouble(double dou, int digitNum) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so a half rounds up, e.g.
        // 2.675 gives 2.68.
        BigDecimal bd = BigDecimal.valueOf(dou);
        bd = bd.setScale(digitNum, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static String getFormatPriceString(double price) {
        return new DecimalFormat("0.00").format(price);
    }
}
