/*
 * Downloads an app update to external storage under a progress dialog, then starts the system
 * installer. showDownloadDialog builds the dialog and starts a worker thread. That thread writes
 * the file, stores the percentage in mProgress and posts messages to mHandler. mHandler updates
 * the bar and, on completion, compares the package name and signatures with the running app before
 * installing. The cancel button sets mCancelUpdate, which the download loop reads to stop early,
 * and the process is killed right after the installer is launched.
 */
package cn.talrator.merchant.manager.version;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.VersionInfo;
import cn.talrator.merchant.utils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdataVersionManager {

    /**
     * Set on the UI thread when the user cancels; the download loop checks it after each chunk is
     * written.
     */
    private boolean mCancelUpdate;
    private final static String APP_FILE_NAME = "Merchant.apk";
    private ProgressBar mProgressBar;
    private Context mContext;
    private Dialog mDownloadDialog;
    /**
     * Filled in by the download thread before the file is written and read by the handler to find
     * the APK; it stays empty if external storage is not mounted.
     */
    private String mSavePath = "";
    private VersionInfo info;
    /**
     * Percentage from 0 to 100, written on the worker thread and read by the handler when a
     * DOWNLOAD message arrives.
     */
    private int mProgress;
    /**
     * Message codes for mHandler: a progress update and a finished download.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    /**
     * info supplies the download url and the force flag that decides whether the download can be
     * cancelled.
     */
    public UpdataVersionManager(Context context, VersionInfo info) {
        mContext = context;
        this.info = info;
    }

    /**
     * 显示软件下载对话框
     */
    public void showDownloadDialog() {
        // 构造软件下载对话框
        mDownloadDialog = new Dialog(mContext, R.style.commonDialog);
        mDownloadDialog.setCancelable(false);
        // 给下载对话框增加进度条
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        TextView txCancle = (TextView) v.findViewById(R.id.tx_cancle);
        // When force is 1, the cancel text is hidden and the dialog cannot be closed by touch or
        // back, so the download runs until it ends or fails. Any other value wires cancel to set
        // mCancelUpdate and close the dialog.
        if (info.force == 1) {
            txCancle.setVisibility(View.GONE);
            mDownloadDialog.setCanceledOnTouchOutside(false);
            mDownloadDialog.setCancelable(false);
        } else {
            txCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置取消状态
                    mCancelUpdate = true;
                    mDownloadDialog.dismiss();
                }
            });
        }
        mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        mDownloadDialog.setContentView(v);
        // 显示下载对话框
        mDownloadDialog.show();
        // 开始下载APP
        downloadApk();
    }

    // 下载apk文件
    private void downloadApk() {
        // 启动新线程下载软件
        new downloadApkThread().start();
    }

    // 下载文件线程
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // If external storage is not mounted, nothing is downloaded and the dialog is just
            // dismissed at the end.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    mSavePath = sdpath + "download";
                    URL url = new URL(info.url);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Each download overwrites the same fixed file name in that directory.
                    File apkFile = new File(mSavePath, APP_FILE_NAME);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    boolean finished = false;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    try {
                        // Reads 1024-byte chunks until read returns zero or less, which marks the
                        // end and sets finished. A cancel stops the loop after the current chunk,
                        // leaving finished false so that no install follows.
                        do {
                            int numread = is.read(buf);
                            if (numread <= 0) {
                                finished = true;
                                break;
                            }
                            count += numread;
                            // Progress is the share of bytes read so far; for example, 512000 of
                            // 2048000 bytes gives 25.
                            mProgress = (int) (((float) count / length) * 100);
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            fos.write(buf, 0, numread);
                        } while (!mCancelUpdate); // 点击取消就停止下载.
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        fos.close();
                        is.close();
                    }
                    if (finished) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after success, cancel, an IO failure or missing storage, so the dialog
            // closes in each of these cases.
            mDownloadDialog.dismiss();
        }

    }

    // 处理不同的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that created the
            // manager, so progress and install steps run there rather than on the download thread.
            switch (msg.what) {
                // 更新下载进度
                case DOWNLOAD:
                    mProgressBar.setProgress(mProgress);
                    break;
                // 下载完成
                case DOWNLOAD_FINISH:
                    File apkFile = new File(mSavePath, APP_FILE_NAME);
                    // The file is installed only if it passes the package and signature check;
                    // otherwise it is deleted and only a log line records it.
                    if (isSignedLikeThisApp(apkFile.getPath())) {
                        openFile(apkFile.getPath());
                    } else {
                        Logs.e("Updata", "apk signature mismatch");
                        apkFile.delete();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下载的APK须与本应用包名、签名一致
     */
    private boolean isSignedLikeThisApp(String apk) {
        // Returns true only when the archive can be read, its package name equals this app's, and
        // its signature array equals the installed app's element by element in the same order. Any
        // failure to read either side gives false.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装下载的APK
     */
    private void openFile(String apk) {
        Logs.e("Updata", "installAPK");
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
        // NEW_TASK is needed when mContext is not an activity.
        Intent intents = new Intent();
        //执行动作
        intents.setAction(Intent.ACTION_VIEW);
        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型
        intents.setDataAndType(Uri.fromFile(new File(apk)),
                "application/vnd.android.package-archive");
        mContext.startActivity(intents);
        // This process is killed right after the installer is launched, so nothing after openFile
        // runs in the app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
