/*
 * Fetches, validates and submits a merchant's audit materials, and fetches and parses the current
 * audit step. Every request carries the session string from Preferences. For submission,
 * isDataComplete is meant to run before submitData, because submitData dereferences the location
 * directly. The two parse methods turn the server's JSON replies into AuditDataModle and
 * AuditStepModle.
 */
package cn.talrator.merchant.manager.material;

import android.content.Context;

import cn.talrator.merchant.activity.material.AuditDataModle;
import cn.talrator.merchant.activity.material.AuditStepModle;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.Location;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Function:审核资料管理类
 */
public class MaterialManager {

    private Context context;

    //==========构造方法============

    public MaterialManager(Context context) {
        this.context = context;
    }

    //=========公共方法===============

    /**
     * 获取待审核资料数据
     */
    public void getAuditData(AsyncHttpResponseHandler hander) {
        // The session alone identifies whose pending audit data is returned.
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        MyHttpClient.post(HttpApi.GET_AUDIT_DATA, requestParams, hander);
    }

    /**
     * 转换对象
     */
    public AuditDataModle getAuditDataByJson(String json) {
        // Starting from a new model means a parse exception is logged and returns this default
        // object instead of null.
        AuditDataModle modle = new AuditDataModle();
        try {
            modle = GsonUtil.fromJson(json, AuditDataModle.class);
        } catch (Exception e) {
            Logs.e("Audit", e.toString());
        }
        return modle;
    }

    /**
     * 提交数据
     */
    public void submitData(Location location, String shopName, String userName, String pic, String tel, String serviceID, AsyncHttpResponseHandler hander) {
        // Form fields map to server keys: serviceID to service, userName to shopkeeper, tel to
        // contact_tel.
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        requestParams.put("service", serviceID);
        requestParams.put("shop_name", shopName);
        // The location must not be null. isDataComplete rejects a null location before submission.
        requestParams.put("address", location.getAddress());
        // String concatenation converts the numeric coordinates to their decimal text.
        requestParams.put("lon", "" + location.getLongitude());
        requestParams.put("lat", "" + location.getLatitude());
        requestParams.put("shopkeeper", userName);
        requestParams.put("contact_tel", tel);
        requestParams.put("pic", pic);
        MyHttpClient.post(HttpApi.UPDATA_AUDIT_DATA, requestParams, hander);
    }


    /**
     * 判断是否有为空数据
     */
    public boolean isDataComplete(Location location, String shopName, String userName, String pic, String tel) {
        // The first missing field shows a toast and stops the checks. A null location and a
        // location with an empty address fail alike. tel is only checked for emptiness, not phone
        // format, and the photo is checked last.
        boolean isComplete = false;
        if (location == null || StringUtils.isEmpty(location.getAddress())) {
            ToastUtils.makeTextShort("还未选择店铺地址");
        } else if (StringUtils.isEmpty(shopName)) {
            ToastUtils.makeTextShort("还未填写店铺名称");
        } else if (StringUtils.isEmpty(userName)) {
            ToastUtils.makeTextShort("还未填写店主姓名");
        } else if (StringUtils.isEmpty(tel)) {
            ToastUtils.makeTextShort("还未填写电话号码");
        } else if (StringUtils.isEmpty(pic)) {
            ToastUtils.makeTextShort("还没有店主身份证或营业执照照片\n此为重要审核条件，请谨慎选择");
        } else {
            isComplete = true;
        }
        return isComplete;
    }



    /**
     * 解析审核步骤，解析失败时步骤为0
     */
    public AuditStepModle getAuditStep(String json){
        // On any parse exception, the pre-built object is returned with step forced to 0, so
        // callers treat it as the first audit step. This overload differs from the network one
        // only by its String parameter.
        AuditStepModle step = new AuditStepModle();
        try{
            step = GsonUtil.fromJson(json,AuditStepModle.class);
        }catch (Exception e){
            step.step = 0;
        }
        return step;
    }


    /**
     * 获取审核步骤
     */
    public void getAuditStep(AsyncHttpResponseHandler hander) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        // The reply to this request is what getAuditStep(String) parses.
        MyHttpClient.post(HttpApi.GET_AUDIT_RESULT, requestParams, hander);
    }


}
