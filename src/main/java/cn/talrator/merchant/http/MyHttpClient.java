/*
 * Thin static wrapper around one shared AsyncHttpClient. Every request goes through this client
 * with a caller-supplied response handler.
 */
package cn.talrator.merchant.http;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.utils.NetworkUtils;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 描述: 调度网络请求，统一处理
 */
public class MyHttpClient {
    /**
     * A single instance is shared by all callers, so client settings apply to every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * 描述: get请求，无网络时提示
     */
    public static void get(String urlString, AsyncHttpResponseHandler res) {
        // GET is sent only when a network is available; otherwise a short toast is shown and the
        // handler receives no callback.
        if(NetworkUtils.isNetworkAvailable(MyApp.getContext())) {
            client.get(urlString, res);
        }else{
            ToastUtils.makeTextShort(R.string.net_no);
        }
    }

    /**
     * 描述：post请求
     */
    public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) {
            // POST has no connectivity check, so offline failures reach the handler instead.
            client.post(urlString, params, res);
    }

}
