/*
 * Downloads a new APK through the system DownloadManager and offers it for installation when it
 * completes. onStartCommand registers a completion receiver, then, if it was given an intent,
 * enqueues the URL and saves the download id in AppConfig. When a completion broadcast carries
 * that saved id, the receiver finds the file's local path, checks the archive's package name and
 * signing certificates against the installed app, and opens the package installer only if both
 * match. The service stops after any completion broadcast. START_STICKY lets the system restart
 * it, and a restart only listens for the saved id.
 */
package com.ralrolin.gzsh.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.prefs.AppConfig;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载新版APP的Service
 */
public class DownloadService extends Service {
    private DownloadManager downloadManager;
    private BroadcastReceiver receiver;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart brings no intent: it only listens again for the saved download.
        String downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long myDwonloadID = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                long donwloadId = AppConfig.getInstance().getDownloadId();

                // Completion broadcasts arrive for every download on the device, so only the id
                // saved by startDownload leads to installation.
                if (myDwonloadID == donwloadId) {
                    DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    // When no local file exists, getLocalPath returns null, isApkValid rejects it
                    // and a toast is shown instead of the installer.
                    Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);

                    installApk(DownloadService.this.getApplication(), downloadFileUri,
                            getLocalPath(dManager, myDwonloadID));
                }
                // Stops even when the broadcast was for some other download's id.
                stopSelf();
            }

            /**
             * 安装应用程序
             *
             * @param ctx
             * @param downloadFileUri   安装文件的Uri
             */
            private void installApk(Context ctx, Uri downloadFileUri, String localPath) {
                try {
                    //验证一下apk文件的合法性.
                    if (!isApkValid(ctx, localPath)) {
                        ToastUtil.show(getApplicationContext(), "解析包出问题!");
                        return;
                    }

                    Intent install_Intent = new Intent(
                            Intent.ACTION_VIEW);
                    // NEW_TASK is needed because ctx is the Application, not an Activity.
                    install_Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install_Intent.setDataAndType(
                            downloadFileUri,
                            "application/vnd.android.package-archive");
                    ctx.startActivity(install_Intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * The downloaded file's path: the Uri from getUriForDownloadedFile is a content://
             * Uri without one. Null when the download has no local file.
             */
            private String getLocalPath(DownloadManager dManager, long id) {
                String localPath = null;
                Cursor cursor = dManager.query(new DownloadManager.Query().setFilterById(id));
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        localPath = localUri == null ? null : Uri.parse(localUri).getPath();
                    }
                    cursor.close();
                }
                return localPath;
            }

            /**
             * 验证下载下来的apk文件是否合法，主要验证文件的完整性，以及包名和签名是否与当前应用一致
             *
             * @param context
             * @param apkFile
             * @return
             */
            private boolean isApkValid(Context context,
                                       String apkFile) {
                // A null or empty path fails the check directly.
                if (!TextUtils.isEmpty(apkFile)) {
                    PackageManager pm = context.getPackageManager();
                    // Reads the archive without installing it; null means the file could not be
                    // parsed as a package.
                    PackageInfo pInfo = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
                    if (pInfo == null || !context.getPackageName().equals(pInfo.packageName)) {
                        return false;
                    }
                    try {
                        // Compares against the certificates of the app that is running now.
                        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                        return signaturesMatch(installed.signatures, pInfo.signatures);
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                }
                return false;
            }

            private boolean signaturesMatch(Signature[] expected, Signature[] actual) {
                // A missing or empty certificate list on either side counts as a mismatch, so an
                // unsigned archive is refused.
                if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
                    return false;
                }
                // Compared as sets, so order and duplicates don't matter: {A, B} equals {B, A},
                // but {A} does not equal {A, B}.
                return new HashSet<>(Arrays.asList(expected)).equals(new HashSet<>(Arrays.asList(actual)));
            }
        };
        // Registered before the download is enqueued, so a completion that comes at once is still
        // received.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        if (intent != null) {
            startDownload(downloadUrl);
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // receiver stays null only if onStartCommand never ran.
        if (receiver != null) {
            //注销广播接收器
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * 开始下载
     * @param downloadUrl
     */
    private void startDownload(String downloadUrl) {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The name FileUtils derives from the URL becomes the file name in the public Downloads
        // directory.
        String fileName = FileUtils.getFileName(downloadUrl, true);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setVisibleInDownloadsUi(true);
        // The notification shows while downloading and remains after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        //存放在sdcard上的Download目录下
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The id is saved in AppConfig rather than in a field, so a restarted service, which has
        // no intent, can still match the completion broadcast.
        long id = downloadManager.enqueue(request);
        //保存下载id
        AppConfig.getInstance().setDownloadId(id);
    }
}
