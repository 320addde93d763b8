/*
 * Runs one download through DownloadQueue and forwards its outcome to a DownloadCallback. start
 * admits the item to the queue, reports the begin event and builds a DownloadRequest whose
 * response callback routes errors, progress and results to the notify methods. When the queue is
 * full, start only parks the item. On completion or failure, the item leaves the queue and the
 * next waiting item is admitted before the listener is told, so a throwing listener cannot stop
 * the queue from advancing. cancel frees the queue entry and cancels the request if one was built.
 */
package com.ralrolin.httputils.download;

import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;
import com.squareup.okhttp.Request;

public class DownloadTask {

    private BaseDownloadInfo downloadInfo;

    /**
     * Null until start admits the item, which is why cancel checks it.
     */
    private DownloadRequest request;
    private DownloadCallback callback;

    public DownloadTask(BaseDownloadInfo downloadInfo, DownloadCallback mCallBack) {
        this.downloadInfo = downloadInfo;
        this.callback = mCallBack;
    }

    public synchronized void start() {
        if (downloadInfo != null) {
            if (DownloadQueue.shouldRunImmediately(downloadInfo)) {
                // addQueue always returns true here, and it also calls the item's own start method
                // before the request below is built.
                if (DownloadQueue.addQueue(downloadInfo)) {
                    notifyBegin(downloadInfo);
                    // The identification becomes the request tag and is the same value that queue
                    // lookups and removal use.
                    request = new DownloadRequest.Builder()
                            .url(downloadInfo.getDownloadUrl())
                            .destFileDir(downloadInfo.getSavedDir())
                            .destFileName(downloadInfo.getSavedName())
                            .tag(downloadInfo.getIdentification())
                            .download(new ResponseCallback<String>() {
                                @Override
                                public void onError(Request request, Exception ex) {
                                    notifyFailed(downloadInfo, ex);
                                }

                                @Override
                                public void inProgress(long progress, long total) {
                                    notifyProgress(downloadInfo, progress, total);
                                }

                                @Override
                                public void onResponse(String resultUrl) {
                                    notifyCompleted(downloadInfo, resultUrl);
                                }
                            });

                }
            } else {
                // With no free slot the item only waits; a later addQueue from another task's
                // completion or failure admits it.
                DownloadQueue.addWaitingPool(downloadInfo);
            }
        }
    }

    /**
     * Unlike completion or failure, cancelling frees the slot without admitting a waiting item.
     */
    public void cancel() {
        DownloadQueue.remove(downloadInfo.getIdentification());
        if (request != null) {
            request.cancel();
        }
    }

    protected void notifyProgress(BaseDownloadInfo downloadInfo, long downloadSize, long totalSize) {
        if (callback != null) {
            // Listener exceptions are caught and printed so that they never propagate into the
            // request callback reporting progress.
            try {
                callback.onDownloadWorking(downloadInfo, downloadSize, totalSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyCompleted(BaseDownloadInfo downloadInfo, String savedFilePath) {
        // Removing before startNextTask frees this slot. Otherwise shouldRunImmediately would
        // still count this item, and with maxThreads 1 no waiter could run.
        DownloadQueue.remove(downloadInfo.getIdentification());
        startNextTask();

        if (callback != null) {
            try {
                callback.onDownloadCompleted(downloadInfo, savedFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyBegin(BaseDownloadInfo downloadInfo) {
        if (callback != null) {
            try {
                callback.onBeginDownload(downloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyFailed(BaseDownloadInfo downloadInfo, Exception e) {
        // Same order as completion: free the slot, admit a waiter, then notify the listener.
        DownloadQueue.remove(downloadInfo.getIdentification());
        startNextTask();

        if (callback != null) {
            try {
                callback.onDownloadFailed(downloadInfo, e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts the first waiting item that fits; does nothing if none qualifies. addQueue marks it
     * running before it starts, so it is started once.
     */
    private void startNextTask() {
        BaseDownloadInfo downloadInfo = DownloadQueue.popWaitingTask();
        if (downloadInfo != null) {
            DownloadQueue.addQueue(downloadInfo);
        }
    }
}
