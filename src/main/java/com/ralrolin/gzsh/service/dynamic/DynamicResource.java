/*
 * Drives the install of a downloadable H5 resource bundle and reports which index.html to show. A
 * lazily created singleton sets up the work and download directories, then builds a ResourceLoader
 * and a ResourceRepairer that share it. Install progress is an integer state kept in AppConfig,
 * and the static updating flag stops a second run while one is in flight. Failures travel as
 * DynamicResourceException carrying the state number in its message, which callers parse and
 * persist.
 */
package com.ralrolin.gzsh.service.dynamic;

import android.content.Context;
import android.os.Environment;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.core.storage.StoragePaths;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.prefs.AppConfig;

import java.io.File;

public class DynamicResource {
    public static final String resourceUrl = ApiConfig.dynamicResourceUrl;
    /**
     * Both directories end with a separator, because every path in this package appends a file or
     * version name to them directly.
     */
    public static String downloadDir;
    public static String workDir;

    private static DynamicResource instance;
    private ResourceLoader loader;
    private ResourceRepairer repairer;

    public static String bundledDir;
    /**
     * Set to true when a copy, fetch or repair starts and set back to false on each finish or
     * failure path that the code handles; downloadResource does nothing while it is true.
     */
    public static boolean updating = false;

    static {
        DynamicResource.downloadDir = StoragePaths.downloadDir + File.separator;
        DynamicResource.workDir = StoragePaths.workDir + File.separator;
        // This is the folder copyAndEctractToSD extracts the asset zip into, since it saves
        // version 21 before extracting.
        bundledDir = DynamicResource.workDir + 21;
    }

    /**
     * The directories are set up before the helpers are built, and the loader is built first
     * because the repairer needs it.
     */
    public DynamicResource() {
        this.initDirectories();
        this.loader = new ResourceLoader(this);
        this.repairer = new ResourceRepairer(this, this.loader);
    }

    /**
     * Synchronized so that two threads calling this for the first time still create only one
     * instance.
     */
    public static synchronized DynamicResource get() {
        if (DynamicResource.instance == null) {
            DynamicResource.instance = new DynamicResource();
        }
        return DynamicResource.instance;
    }

    private String getBundledIndexPath() {
        return DynamicResource.bundledDir + File.separator + "index.html";
    }

    public String getCurrentH5PathHtml() {
        // For a saved version of 25 this is workDir + "25/index.html"; if that file has not been
        // extracted, the bundled copy is used.
        String resourcePath = workDir + AppConfig.getInstance().getDynamicResourceResVersionCode() + File.separator + "index.html";
        File file = new File(resourcePath);
        if (!file.exists()) {
            resourcePath = getBundledIndexPath();
        }
        return resourcePath;
    }


    public void firstTimeLoad(Context context) {
        this.loader.copyAndEctractToSD(context);
    }

    private void initDirectories() {
        // Without mounted external storage, both directories move under the app's own path. This
        // replaces the static-block values only when the first instance is built.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DynamicResource.workDir = StoragePaths.getGlobalAndroidPath(MyApplication.getInstance()) + "work" + File.separator;
            DynamicResource.downloadDir = StoragePaths.getGlobalAndroidPath(MyApplication.getInstance()) + "download" + File.separator;
        }

        File file = new File(DynamicResource.workDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File downloadFile = new File(DynamicResource.downloadDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
    }

    public void downloadResource(Context context) {
        if (ActivityUtils.isNetworkAvailable(context)) {
            int state = this.getResourceInstallState();

            if (DynamicResource.updating) {
                return;
            }

            // a previous install failed at download (2) or extraction (3): repair it
            if ((state >= 2) && (state <= 3)) {
                try {
                    this.repairer.repairWithInstallState(context);
                } catch (DynamicResourceException ex) {
                    // The exception message is the failing state number, which is parsed and
                    // stored.
                    this.recordResourceInstallState(Integer.parseInt(ex.getMessage()));
                    DynamicResource.updating = false;
                }
                return;
            }

            // For any other state, including 0, 1 and 8888, a fresh version check starts on a pool
            // thread.
            try {
                this.loader.downloadResourceInThread(context);
            } catch (DynamicResourceException ex) {
                this.recordResourceInstallState(Integer.parseInt(ex.getMessage()));
                DynamicResource.updating = false;
            }
        }
    }

    public void recordResourceInstallState(int status) {
        AppConfig.getInstance().setHomePageInstallState(status);
    }

    public int getResourceInstallState() {
        return AppConfig.getInstance().getHomePageInstallState();
    }


    /**
     * Packs the state into the exception message; every catch parses it back with
     * Integer.parseInt, so the message must stay a plain integer.
     */
    public void throw2Exception(int expState) {
        throw new DynamicResourceException(String.valueOf(expState));
    }


    /**
     * True only when the last recorded state is 8888. The loader records that after a successful
     * install, or when the server version is not newer than the saved one.
     */
    public boolean isInstallResourceOk() {
        return getResourceInstallState() == 8888;
    }

}
