/*
 * Response status codes returned by the backend, compared against a response's code.
 */
package cn.talrator.merchant.http;

/**
 * 描述: 定义响应码
 */
public class QrCode {
    public static final int ERROR_FAST                 = 1006;                                 //操作过快
    public static final int ERROR_SESSION              = 1004;                                 //存在另外一个地点登录无效请重新登录
    public static final int ERROR_FORBIDDEN            = 1003;                                 //没有操作权限
    /**
     * Zero means success and 1 means a generic failure; the 1003–1006 values name specific error
     * cases.
     */
    public static final int SUCCEED                    = 0;                                     //操作成功
    public static final int ERROR_COMMON               = 1;                                     //操作失败
}
