/*
 * Application entry point that, once per process, starts push, WeChat and crash reporting,
 * configures the shared image loader and fills static lookup tables that screens read through
 * MyApp's public fields. onCreate also registers the socket broadcast receiver and then creates
 * the socket manager. Every static field except sortList stays null until onCreate has run, and
 * sortList is later replaced by the category response handled in HomeActivity.
 */
package cn.talrator.merchant;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.jpush.PushSetting;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.socket.SocketReceiver;
import cn.talrator.merchant.socket.WebSocletManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends Application {

    /**
     * Starts as an empty list so readers never see null before categories load; HomeActivity's
     * category handler swaps in the parsed list.
     */
    public static List<GoodsSort> sortList = new ArrayList<GoodsSort>();
    /**
     * Maps a store-type label to its numeric code string; HomeActivity compares an account's
     * service against "52", the code stored here for 云洗衣.
     */
    public static Map<String, String> storeTypeMap;
    public static List<String> sendTypeList;
    public static List<String> rangeList;
    public static List<String> unitsList;

    public static DisplayImageOptions baseImageOptions;

    private static IWXAPI wechatApi;

    /**
     * Application context, held statically so code without its own context, such as HomeActivity's
     * static response handler, can still parse responses.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        PushSetting.getPushSetting(this);

        wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        //错误上报初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        mContext = getApplicationContext();
        initImageLoader(mContext);
        initImageOptions();
        getStoreTypeMap();
        getSendTypeList();
        getRangeList();
        getunitsList();
        // Live notices: each text the server sends on the socket shows as a toast.
        registerReceiver(new SocketReceiver(), new IntentFilter(getString(R.string.socket_action)));
        // Created after the receiver is registered, so the receiver is already in place; the
        // instance is not stored in any field.
        new WebSocletManager(mContext, HttpApi.SOCKET_URL);
    }


    public static IWXAPI getIWXAPI() {
        return wechatApi;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Configures the process-wide ImageLoader singleton: three worker threads at priority 3
     * (NORM_PRIORITY 5 minus 2), newest requests served first (LIFO), one cached size per image in
     * memory, and a 50 MiB (52,428,800 bytes) disk cache whose file names are MD5 hashes of the
     * image URIs.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.threadPoolSize(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Shared options published through baseImageOptions; a fade of 0 ms means bitmaps appear
     * without a visible animation.
     */
    private void initImageOptions() {
        baseImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)       // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_launcher)     // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_launcher)          // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)                  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
    }

    private void getStoreTypeMap() {
        storeTypeMap = new HashMap<String, String>();
        storeTypeMap.put("云洗衣", "52");
        storeTypeMap.put("拼购", "178");
        storeTypeMap.put("楼下果蔬", "272");
        storeTypeMap.put("楼下便利", "568");
        storeTypeMap.put("楼下餐饮", "606");
        storeTypeMap.put("特色中国", "687");
    }

    /**
     * Each list keeps insertion order, so an index maps to the position of its add call; inserting
     * an option in the middle shifts every later index.
     */
    private void getSendTypeList() {
        sendTypeList = new ArrayList<>();
        sendTypeList.add("自提+送货上门");
        sendTypeList.add("自提");
        sendTypeList.add("送货上门");
        sendTypeList.add("第三方物流");
    }

    private void getRangeList() {
        rangeList = new ArrayList<>();
        rangeList.add("1公里");
        rangeList.add("2公里");
        rangeList.add("5公里");
        rangeList.add("10公里");
        rangeList.add("20公里");
    }

    private void getunitsList() {
        unitsList = new ArrayList<>();
        unitsList.add("斤");
        unitsList.add("千克");
        unitsList.add("量");
        unitsList.add("袋");
        unitsList.add("盒");
        unitsList.add("箱");
        unitsList.add("瓶");
        unitsList.add("桶");
        unitsList.add("捆");
        unitsList.add("份");
        unitsList.add("个");
    }

}
