/*
 * Copies, downloads and extracts the resource zips and records install progress in AppConfig.
 * copyAndEctractToSD installs the bundled asset zip synchronously. downloadResourceInThread
 * fetches a JSON version description on a pool thread and queues the zip download when the server
 * version is newer. DownloadListener then saves that version and calls installResource, which
 * extracts on a pool thread and finishes on the main looper. Each step builds its paths from the
 * version saved in AppConfig, so the version must be saved before extraction runs.
 */
package com.ralrolin.gzsh.service.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.core.utils.ZipUtils;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;
import com.ralrolin.httputils.download.BaseDownloadInfo;
import com.ralrolin.httputils.download.DownloadCallback;
import com.ralrolin.httputils.download.DownloadQueue;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {
    private DynamicResource dynamicResource;

    public ResourceLoader(DynamicResource dynamicResource) {
        this.dynamicResource = dynamicResource;
    }

    public void copyAndEctractToSD(Context myContext) {
        if (DynamicResource.updating) {
            return;
        }

        DynamicResource.updating = true;
        String zipFile = DynamicResource.downloadDir + "21.zip";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File f = new File(zipFile);
            // Asks for the copied zip to be removed when the VM exits normally; until then it
            // stays in place for the extraction below.
            f.deleteOnExit();

            is = myContext.getResources().getAssets().open("21.zip");
            fos = new FileOutputStream(zipFile);
            int readByte = 0;
            // Copies in 7 KB chunks until read returns a count that is not positive.
            byte[] buffer = new byte[7 * 1024];
            while ((readByte = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readByte);
            }
            try {
                // ectractResource reads the zip named by the saved version: the copied one is 21
                AppConfig.getInstance().setDynamicResourceResVersionCode(21);
                this.ectractResource();
                DynamicResource.updating = false;
            } catch (DynamicResourceException ex) {
                this.dynamicResource.recordResourceInstallState(Integer.parseInt(ex.getMessage()));

                DynamicResource.updating = false;
            }
        } catch (Exception e) {
            // I/O errors while copying the asset are only printed; no install state is recorded
            // for them.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; a DynamicResourceException thrown by the fetch on the pool thread is
     * recorded there.
     */
    public void downloadResourceInThread(Context context) {
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchVersionAndDownload(context);
                } catch (DynamicResourceException ex) {
                    DynamicResource.updating = false;

                    ResourceLoader.this.dynamicResource.recordResourceInstallState(Integer.parseInt(ex.getMessage()));
                }
            }
        });
    }

    private void fetchVersionAndDownload(final Context context) {
        DynamicResource.updating = true;
        // State 0 marks a fetch in progress; ResourceRepairer leaves this state alone.
        this.dynamicResource.recordResourceInstallState(0);
        // The setting as it stands now: DynamicResource.resourceUrl keeps the value it had when
        // that class loaded, before a run points the setting.
        new DownloadRequest.Builder().url(ApiConfig.dynamicResourceUrl).get(new ResponseCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network error is recorded as state 2, so the next downloadResource call goes
                // to repair.
                super.onError(request, e);
                DynamicResource.updating = false;
                ResourceLoader.this.dynamicResource.recordResourceInstallState(2);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // An empty body goes through throw and catch so that it ends up as state 2.
                    if (StringUtils.isEmpty(response)) {
                        ResourceLoader.this.dynamicResource.throw2Exception(2);
                    }
                } catch (DynamicResourceException e) {
                    DynamicResource.updating = false;

                    ResourceLoader.this.dynamicResource.recordResourceInstallState(Integer.parseInt(e.getMessage()));
                    return;
                }

                // The default of 1 is replaced by the "version" field; if that field is missing, a
                // JSONException leads to state 2.
                int versionCode = 1;
                String servicePackageDownLoadUrl = null;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    versionCode = jsonObject.getInt("version");

                    // With 25 saved and the server sending 25, nothing is downloaded and state
                    // 8888 is recorded; if the server sends 26, the method goes on to download.
                    if (AppConfig.getInstance().getDynamicResourceResVersionCode() >= versionCode) {
                        DynamicResource.updating = false;
                        ResourceLoader.this.dynamicResource.recordResourceInstallState(8888);
                        return;
                    }

                    servicePackageDownLoadUrl = jsonObject.getString("download");
                    if (StringUtils.isEmpty(servicePackageDownLoadUrl)) {
                        ResourceLoader.this.dynamicResource.throw2Exception(2);
                    }

                    // Refers to the entry named after the new version inside the download folder,
                    // which is removed if present before the download is queued.
                    File lastDownloadDir = new File(new File(DynamicResource.downloadDir), versionCode + "");

                    if (lastDownloadDir.exists()) {
                        lastDownloadDir.delete();
                    }

                    // Removing the fixed task name first means only one resource download of that
                    // name is queued. The file is saved as "<version>.zip", the name
                    // ectractResource later builds.
                    DownloadQueue.remove("dynamic_res_download_name");
                    DownloadQueue.addQueue(new BaseDownloadInfo("dynamic_res_download_name",
                            servicePackageDownLoadUrl,
                            DynamicResource.downloadDir,
                            versionCode + ".zip",
                            new DownloadListener(context, versionCode)));
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is turned into state 2 through the same throw
                    // and catch path.
                    e.printStackTrace();

                    try {
                        ResourceLoader.this.dynamicResource.throw2Exception(2);
                    } catch (DynamicResourceException ex) {
                        DynamicResource.updating = false;

                        ResourceLoader.this.dynamicResource.recordResourceInstallState(Integer.parseInt(ex.getMessage()));
                    }
                } catch (DynamicResourceException ex) {
                    DynamicResource.updating = false;

                    ResourceLoader.this.dynamicResource.recordResourceInstallState(Integer.parseInt(ex.getMessage()));
                }
            }

        });

    }

    /**
     * Carries the context and version number from the fetch to the end of the download; only
     * completion and failure do any work.
     */
    class DownloadListener extends DownloadCallback {
        private Context context;
        private int versionCode;

        public DownloadListener(Context context, int versionCode) {
            this.context = context;
            this.versionCode = versionCode;
        }

        @Override
        public void onDownloadWorking(BaseDownloadInfo baseDownloadInfo, long downloadedSize, long totalSize) {
        }

        @Override
        public void onDownloadCompleted(BaseDownloadInfo baseDownloadInfo, String downloadedFile) {
            // State 1 records that the zip has arrived but has not yet been installed.
            AppConfig.getInstance().setHomePageInstallState(1);
            // Saved only once its zip is here, which installResource then extracts.
            AppConfig.getInstance().setDynamicResourceResVersionCode(versionCode);
            try {
                ResourceLoader.this.installResource(this.context);
            } catch (DynamicResourceException ex) {
                ResourceLoader.this.dynamicResource.recordResourceInstallState(Integer.parseInt(ex.getMessage()));

                DynamicResource.updating = false;
            }
        }

        @Override
        public void onBeginDownload(BaseDownloadInfo baseDownloadInfo) {
        }

        @Override
        public void onDownloadFailed(BaseDownloadInfo baseDownloadInfo, Exception e) {
            // A failed download clears updating and records state 2, so the next downloadResource
            // call repairs by downloading again.
            DynamicResource.updating = false;

            AppConfig.getInstance().setHomePageInstallState(2);
        }
    }

    /**
     * Replaced on every installResource call and used by the pool task started in that call.
     */
    private Handler handler;

    public void installResource(final Context context) {
        Looper tempLooper = context.getMainLooper();
        // If the context has no main looper, nothing runs and neither the state nor updating
        // changes.
        if (tempLooper != null) {
            handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Runs on the main thread once extraction succeeds: it records 8888, clears
                    // updating, and posts an event with the refresh key that web view listeners
                    // receive.
                    ResourceLoader.this.loadResource();
                    ResourceLoader.this.dynamicResource.recordResourceInstallState(8888);

                    DynamicResource.updating = false;

                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setKey("event_bus_tag_refresh_webview");
                    EventBus.getDefault().post(baseEvent);
                }
            };

            ThreadPoolUtil.executeMore(new Runnable() {
                @Override
                public void run() {
                    // The steps run in order. An exception in any of them skips the message, so
                    // 8888 is not recorded and the state comes from the exception instead.
                    try {
                        ectractResource();
                        checkResource();
                        registerResource();
                        handler.sendEmptyMessage(0);
                    } catch (DynamicResourceException ex) {
                        ResourceLoader.this.dynamicResource.recordResourceInstallState(Integer.parseInt(ex.getMessage()));

                        DynamicResource.updating = false;
                    }
                }
            });
        }
    }

    public boolean ectractResource() {
        // For a saved version of 26, this reads downloadDir + "26.zip" and extracts it into
        // workDir + "26/".
        String zipFile = DynamicResource.downloadDir + AppConfig.getInstance().getDynamicResourceResVersionCode() + ".zip";
        File file = new File(zipFile);

        if (!file.exists()) {
            // A missing zip gives state 2, so a repair downloads it again rather than retrying
            // extraction.
            this.dynamicResource.throw2Exception(2);
        }

        File outDir = new File(DynamicResource.workDir, AppConfig.getInstance().getDynamicResourceResVersionCode() + "");
        if (outDir.exists()) {
            // Output from any earlier extraction of the same version is deleted first, so no stale
            // files remain.
            FileUtils.delDirectory(outDir.getAbsolutePath());
        }
        ZipUtils.ectract(zipFile, DynamicResource.workDir + AppConfig.getInstance().getDynamicResourceResVersionCode() + File.separator, false);
        // The result is read from the static ZipUtils.status after the call; any value other than
        // "OK" gives state 3.
        if (!"OK".equals(ZipUtils.status)) {
            this.dynamicResource.throw2Exception(3);
        }
        return true;
    }

    public void checkResource() {
    }

    public void registerResource() {
    }

    public void loadResource() {
    }


}
