/*
 * Uploads image files to the image endpoint. Each file goes out as its own multipart POST with the
 * stored session, the file and a type code from the constants, which mark the image's purpose such
 * as avatar, goods, store, verification or share. The batch method reuses the single-file upload,
 * and every request reports to the one handler the caller supplies.
 */
package cn.talrator.merchant.manager;

import android.content.Context;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class UpdataImageManager {
	/** 用户头像 */
	public static final String UPDATA_TYPE_FLAG = "200";
	/** 商品图片 */
	public static final String UPDATA_TYPE_GOODS = "202";
	/** 商品图片多张 */
	public static final String UPDATA_TYPE_GOODS_MULTI = "203";
	/** 门店标识 */
	public static final String UPDATA_TYPE_STORE_MULTI = "201";
	/** 认证标识 */
	public static final String UPDATA_TYPE_ID = "206";
	/** 分享图片 */
	public static final String UPDATA_TYPE_SHARE = "205";
	private Context context;

	public UpdataImageManager(Context context) {
		super();
		this.context = context;
	}

	/***
	 * 批量上传图片
	 * 
	 * @param paths
	 * @throws FileNotFoundException
	 */
	public static void updatListImageToNet(List<File> paths, String type,
			AsyncHttpResponseHandler asyncHttpResponseHandler) throws FileNotFoundException {
		// Files are sent one at a time as separate requests, so the shared handler is called once
		// per file. A missing file throws at that point, leaving earlier requests already queued
		// and later files unsent.
		for (File file : paths) {
			updataImageToNet(file, type, asyncHttpResponseHandler);
		}
	}

	/**
	 * 上传图片
	 *
	 * @param file
	 * @throws FileNotFoundException
	 */
	public static void updataImageToNet(File file, String type,
			AsyncHttpResponseHandler asyncHttpResponseHandler) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		// The session from Preferences is read at call time, so uploads made before login carry
		// whatever session value is stored then.
		params.put("session", Preferences.getPreferences().getSession());
		// Attaching the File throws FileNotFoundException when it does not exist, before any
		// request is sent.
		params.put("file", file);
		params.put("type", type);
		MyHttpClient.post(HttpApi.UPDATA_IMAGE, params, asyncHttpResponseHandler);

	}
}
