/*
 * Static helpers for choosing, showing and uploading images. getSinglePhoto and getMultiPhoto open
 * the multi-image selector with startActivityForResult under REQUEST_IMAGE, so the calling
 * BaseActivity receives the chosen paths in onActivityResult under that code. The display methods
 * hand local paths or network URLs to the shared Universal Image Loader instance. updataImage
 * compresses a chosen local image into a new file and uploads that copy through
 * UpdataImageManager. It then shows the waiting dialog, which the caller's response handler is
 * left to dismiss.
 */
package cn.talrator.merchant.manager;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.utils.FileUtils;
import cn.talrator.merchant.utils.ImageFactory;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PhotoManager  {

	/**
	 * Callers must match this request code in onActivityResult to tell selector results apart from
	 * other activity results.
	 */
	public static final int REQUEST_IMAGE = 10321;

	static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * 从图片库获取单张图片
	 *
	 * @param baseActivity
	 */
	public static void getSinglePhoto(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 1);
		// 选择模式：单选
		intent.putExtra("select_count_mode", 0);
		// 打开当前Activity 回掉
		baseActivity.startActivityForResult(intent, REQUEST_IMAGE);

	}

	/**
	 * 从图片库获取多图
	 *
	 * @param baseActivity
	 * @param size
	 * @param strings
	 */
	public static void getMultiPhoto(BaseActivity baseActivity, int size, ArrayList<String> strings) {
		// size caps the selection. The paths in strings come back pre-selected, so reopening the
		// picker keeps the previous choices.
		Intent intent = new Intent(baseActivity, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", size);
		// 选择模式：多选
		intent.putExtra("select_count_mode", 1);
		// 默认选择
		intent.putStringArrayListExtra("default_list", strings);
		// 打开当前Activity 回掉
		baseActivity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	/*
	显示本地图片文件
	 */
	public static void displayImage(String s, ImageView imageview) {
		// The raw path is wrapped in the loader's file scheme so it is loaded from local storage,
		// not downloaded. No display options are passed, so the loader's defaults apply.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(s), imageview);
	}
	/*
	从网络中获取图片并显示
     */
	public static void displayImageByNet(String s, ImageView imageview) {
		// Uses the app-wide baseImageOptions, so every view shown through this overload shares the
		// same loading and caching settings.
		ImageLoader.getInstance().displayImage(s, imageview, MyApp.baseImageOptions);
	}

	/*
	从网络中获取图片并按指定选项显示
	 */
	public static void displayImageByNet(String s, ImageView imageview, DisplayImageOptions displayImageOptions) {
		ImageLoader.getInstance().displayImage(s, imageview, displayImageOptions);
	}

	/*
	压缩并上传图片
	 */
	public static void updataImage(String path, String type,
			AsyncHttpResponseHandler asyncHttpResponseHandler, WaitingDialog dialog) {
		// The original is never overwritten. A fresh random path receives the compressed copy, and
		// only that copy is uploaded.
		String randomImagePath = FileUtils.newRandomImagePath();
		ImageFactory imageFactory = new ImageFactory();
		try {
			// The values 500 and false are passed to the compressor unchanged. A read or write
			// failure here throws IOException before any upload starts.
			imageFactory.compressAndGenImage(path, randomImagePath, 500, false);
			UpdataImageManager.updataImageToNet(new File(randomImagePath), type, asyncHttpResponseHandler);
			// The dialog is shown only after the upload is queued, so on either failure below no
			// dialog appears and only the toast is shown.
			dialog.showNow();


		} catch (FileNotFoundException e) {
			// Raised when the compressed file is missing as it is attached to the upload request.
			// Both failure kinds show the same retry message.
			e.printStackTrace();
			ToastUtils.makeTextShort("图片上传失败，请重新选择上传");
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.makeTextShort("图片上传失败，请重新选择上传");
		}

	}



}
