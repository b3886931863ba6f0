/*
 * Gathers device and app facts once, when the object is built: the package's version name and
 * code, the default display's pixel size, a density label, and a cache directory with a temporary
 * image path inside it. All work happens in the constructor, and the getters only return stored
 * fields. A Config therefore reflects the moment it was built, so a rotated screen or remounted
 * storage needs a new instance.
 */
package com.mirera.emindex.configs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;

public class Config {

    /**
     * Stays an empty string, and the version code stays 0, if the package lookup fails.
     */
    private String mVersionName = "";
    private int mVersionCode = 0;
    private Context mContext;
    private File mCacheDir;
    private String mImageTemp;
    private int mWidth;
    private int mHeight;
    private String mScreenType;

    public Config(Context ctx) {
        mContext = ctx;

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionName = pInfo.versionName;
            mVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the version fields at their defaults, and construction goes
            // on.
            e.printStackTrace();
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        Log.w("Screen Size", mWidth + "x" + mHeight);

        // Maps the resources' densityDpi to a label. 400 is matched by its raw value, and any
        // value not listed falls to DEFAULT.
        switch (mContext.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                mScreenType = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mScreenType = "MDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                mScreenType = "TV";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                mScreenType = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                mScreenType = "XHDPI";
                break;
            case 400:
                mScreenType = "400";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                mScreenType = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                mScreenType = "XXXHDPI";
                break;
            default:
                mScreenType = "DEFAULT";
                break;
        }
        Log.w("Screen Type", mScreenType);

        // The external cache is used only while external storage reports mounted. Otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mCacheDir = mContext.getExternalCacheDir();
        } else {
            mCacheDir = mContext.getCacheDir();
        }
        // The boolean result is ignored, so an existing directory is not an error here.
        mCacheDir.mkdirs();
        // Only a path string is built and no file is created, giving <cacheDir>/tmp.jpg.
        mImageTemp = mCacheDir.getAbsolutePath() + File.separator + "tmp.jpg";
    }


    public int getScreenWidth() {
        return mWidth;
    }

    public int getScreenHeight() {
        return mHeight;
    }

    public String getScreenType() {
        return mScreenType;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getImageTemp() {
        return mImageTemp;
    }

    public File getCacheDir() {
        return mCacheDir;
    }
}
