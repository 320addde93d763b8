/*
 * Abstract listener that DownloadTask notifies when a download begins, as its downloaded and total
 * sizes change, and when it ends with either a saved file path or an exception.
 */
package com.ralrolin.httputils.download;

public abstract class DownloadCallback {

    public abstract void onBeginDownload(BaseDownloadInfo downloadInfo);

    public abstract void onDownloadCompleted(BaseDownloadInfo downloadInfo, String savedFilePath);

    public abstract void onDownloadFailed(BaseDownloadInfo downloadInfo, Exception ex);

    public abstract void onDownloadWorking(BaseDownloadInfo downloadInfo, long downloadSize, long totalSize);
}
