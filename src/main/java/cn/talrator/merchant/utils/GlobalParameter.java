package cn.talrator.merchant.utils;

/**
 * 描述：全局参数
 */
public class GlobalParameter {

    /**
     * 每页显示40条id数据
     */
    public static final int ROWS_LIST = 40;
    /**
     * 每页显示51条id数据
     */
    public static final int ROWS_GRID = 51;
}
