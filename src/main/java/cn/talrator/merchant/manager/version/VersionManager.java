/*
 * Checks for a newer app version: it posts the current version code under verc and parses the
 * reply into a VersionInfo, the same type UpdataVersionManager takes for its download url and
 * force flag.
 */
package cn.talrator.merchant.manager.version;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.VersionInfo;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.VersionUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 相关版本操作
 */

public class VersionManager {

    public static void getVersionInfoForNet(AsyncHttpResponseHandler handler){
        RequestParams requestParams=new RequestParams();
        requestParams.put("verc", VersionUtils.getVersionCode());
        MyHttpClient.post(HttpApi.GET_VERSION,requestParams,handler);
    }

    /**
     * The parsed info is returned on success, but null is returned when parsing throws, after the
     * exception is logged.
     */
    public static VersionInfo getVersionInfoByJson(String json){
        VersionInfo info=null;
        try {
            info= GsonUtil.fromJson(json,VersionInfo.class);
        }catch (Exception e){
            Logs.e("VersionManager",e);
        }
        return info;
    }
}
