/*
 * Loads, checks and saves a shop's profile. It fetches the profile with the stored session and
 * parses the reply into StoreDataModle. It checks form input field by field, compresses and
 * uploads picked images, and posts the edited profile. isDataComplete checks the fields that
 * submitData reads without null checks, such as location and both times, and it relies on
 * isBeginLessThanEnd for the opening hours. All network results come back through the handler the
 * caller passes in.
 */
package cn.talrator.merchant.manager.store;

import android.content.Context;

import cn.talrator.merchant.activity.store.data.StoreDataModle;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.manager.UpdataImageManager;
import cn.talrator.merchant.model.Location;
import cn.talrator.merchant.utils.FileUtils;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.ImageFactory;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreDataManager {

    private Context context;

    public StoreDataManager(Context context) {
        this.context = context;
    }

    public void getStoreDataByNet(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("session", Preferences.getPreferences().getSession());
        MyHttpClient.post(HttpApi.GET_STORE_INFO, params, handler);
    }

    public void submitData(String titliPath, List<String> images,String welcomes,String starttime,
                           String endTime,String range,String sendType,String price,String sendPrice,
                           String tel,Location location,int type, AsyncHttpResponseHandler handler) {

        // Hours, range, prices, business status and coordinates are grouped into one map sent as
        // the nested parameter shop_extends, while logo, images, address, phone and delivery type
        // go as top-level parameters.
        Map<String,String> map = new HashMap<>();
        map.put("welcome",welcomes);
        // Colons are removed, so a time such as 09:30 is sent as 0930; a null start or end time
        // throws here.
        map.put("business_start_hours",starttime.replace(":",""));
        map.put("business_end_hours",endTime.replace(":",""));
        map.put("service_range",range);
        map.put("start_price",price);
        map.put("send_price",sendPrice);
        // Numbers become strings by concatenation with an empty string, so status 1 is sent as
        // "1".
        map.put("business_status",type+"");
        map.put("lon",location.getLongitude()+"");
        map.put("lat",location.getLatitude()+"");

        RequestParams params = new RequestParams();
        params.put("session", Preferences.getPreferences().getSession());
        params.put("shop_logo", titliPath);
        params.put("img_arr", images);
        params.put("address", location.getAddress());
        params.put("contact_tel", tel);
        params.put("send_type",sendType);
        params.put("shop_extends",map);

        MyHttpClient.post(HttpApi.UPDATA_STORE_INFO, params, handler);
    }

    //上传图片
    public void updataImage(String path, final String type, UpdataImageManager manager, AsyncHttpResponseHandler handler, WaitingDialog dialog) {
        // The picked image is compressed by ImageFactory into a fresh random path, and that copy,
        // not the original, is uploaded. The waiting dialog is shown only after the upload call
        // returns without an exception.
        String newPath = FileUtils.newRandomImagePath();
        ImageFactory imageFactory = new ImageFactory();
        try {
            imageFactory.compressAndGenImage(path, newPath, 500, false);
            UpdataImageManager.updataImageToNet(new File(newPath), type, handler);
            dialog.showNow();
        } catch (FileNotFoundException e) {
            // A failure here means no upload started and no dialog shown; the same toast asks the
            // user to pick the image again for either exception.
            e.printStackTrace();
            ToastUtils.makeTextShort("图片上传失败，请重新选择上传");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeTextShort("图片上传失败，请重新选择上传");
        }
    }

    /**
     * Parses a profile reply; any exception is logged as text and null is returned instead of a
     * model.
     */
    public StoreDataModle getStoreDataByJson(String json) {

        StoreDataModle modle = null;

        try {
            modle = GsonUtil.fromJson(json, StoreDataModle.class);
        } catch (Exception e) {
            Logs.e("StoreDataManager", e.toString());
        }

        return modle;
    }

    /**
     * Checks fields in a fixed order and stops at the first problem, showing one toast for it and
     * returning false; it returns true only when every check passes. At least three shop images
     * are required, and a null location or one with an empty address fails.
     */
    public boolean isDataComplete(String titliPath, List<String> images, String welcomes, String starttime,
                                  String endTime, String tel, Location location) {

        boolean isComplete = false;

        if (StringUtils.isEmpty(titliPath)) {
            ToastUtils.makeTextShort("请选择店铺的门头照片");
        } else if (images == null || images.size() < 3) {
            ToastUtils.makeTextShort("上传几张店铺的靓照吧~");
        } else if (StringUtils.isEmpty(welcomes)) {
            ToastUtils.makeTextShort("店铺的欢迎语还没有哦");
        } else if (StringUtils.isEmpty(starttime)) {
            ToastUtils.makeTextShort("还没有选择开始时间");
        } else if (StringUtils.isEmpty(endTime)) {
            ToastUtils.makeTextShort("还没有选择结束时间");
        } else if (!isBeginLessThanEnd(starttime,endTime)) {
            ToastUtils.makeTextShort("结束时间不能小于开始时间");
        } else if (StringUtils.isEmpty(tel)) {
            ToastUtils.makeTextShort("请输入联系电话");
        } else if (location == null || StringUtils.isEmpty(location.getAddress())) {
            ToastUtils.makeTextShort("地址不能为空");
        } else
            isComplete = true;

        return isComplete;
    }

    /**
     * Compares two HH:mm times by prefixing today's date string from TimeUtil and adding :00
     * seconds, then parsing both and returning true only when start is strictly earlier. For
     * example, 22:00 and 06:00 give false, so hours that cross midnight are rejected. If either
     * string is empty, nothing is compared and true is returned; a parse failure returns false.
     */
    public boolean isBeginLessThanEnd(String start_time, String end_time) {
        boolean flag = true;
        String cStart_time = start_time;
        String cOver_time = end_time;
        if (!StringUtils.isEmpty(cStart_time) && !StringUtils.isEmpty(cOver_time)) {
            String date = TimeUtil.getDate();
            cStart_time = date + " " + cStart_time + ":00";
            cOver_time = date + " " + cOver_time + ":00";

            try {
                // 设置时间格式,将字符串时间转为时间戳然后进行比较
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long cStartTime = sdf.parse(cStart_time).getTime();
                long cOverTime = sdf.parse(cOver_time).getTime();
                if (cStartTime < cOverTime) {
                    flag = true;
                } else {
                    flag = false;
                }

            } catch (Exception e) {
                flag = false;
            }
        }
        return flag;
    }
}
