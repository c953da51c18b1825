package cn.talrator.merchant.utils;

import android.os.Environment;

import cn.talrator.merchant.MyApp;

import java.io.File;
import java.util.UUID;

public class FileUtils {

    /**
     * A new .jpg path in the app's external pictures folder, or in its cache folder when no
     * external storage is mounted. The folder exists; the file does not yet.
     */
    public static String newRandomImagePath() {
        File dir = MyApp.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = MyApp.getContext().getCacheDir();
        return new File(dir, UUID.randomUUID() + ".jpg").getPath();
    }
}
