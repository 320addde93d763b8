/*
 * Builds fixed directory paths once at class load: a gzlife root on external storage with cache,
 * log, ad and h5 folders, h5 holding work and download. These are path strings only; no directory
 * is created here.
 */
package com.ralrolin.core.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StoragePaths {
	public static final String rootDir      = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "gzlife";

	/** 缓存地址*/
	public static final String cacheDir     = rootDir + File.separator + "cache";

	/** 日志地址*/
	public static final String logDir       = rootDir + File.separator + "log";

	/** h5页面资源地址*/
	private static final String h5Dir  = rootDir + File.separator + "h5";

	/** 广告储存地址*/
	public static final String adDir    = rootDir+File.separator+"ad";

	/** h5页面缓存资源地址*/
	public static final String workDir 	= h5Dir + File.separator +"work";

	/** h5页面下载资源地址*/
	public static final String downloadDir 	= h5Dir + File.separator + "download";



    /**获取应用内部文件目录地址*/
    public static String getGlobalAndroidPath(Context context){
        // The result ends with a separator, so a file name can be appended directly.
        return context.getFilesDir().getAbsolutePath()+File.separator;
    }
}
