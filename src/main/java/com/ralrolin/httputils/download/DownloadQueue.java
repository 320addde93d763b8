/*
 * Keeps static, process-wide bookkeeping of downloads in two lists: running items, capped by
 * maxThreads, and waiting items. addQueue either admits an item to the running list and calls its
 * start method, or parks it in the waiting list. Callers run remove and then popWaitingTask to
 * hand a finished item's slot to the next waiter. Items are matched by BaseDownloadInfo equality,
 * and lookups by identification build a probe object for that comparison. Every queue method is
 * synchronized on the class, so the check-then-add steps don't interleave between threads.
 */
package com.ralrolin.httputils.download;

import java.util.Vector;

public class DownloadQueue {

    /**
     * Cap on running items; a value of zero or less makes shouldRunImmediately reject every item
     * that is not already running.
     */
    private static int maxThreads = 1;

    private static final Vector<BaseDownloadInfo> downloadingQueue = new Vector<BaseDownloadInfo>();
    private static final Vector<BaseDownloadInfo> waitingQueue = new Vector<BaseDownloadInfo>();

    private static DownloadCallback downloadCallback = null;

    /**
     * Always returns true, whether the item was started, parked or already running; an item
     * already in the running list is neither started again nor parked.
     */
    public static synchronized boolean addQueue(BaseDownloadInfo downloadInfo) {
        if (!downloadingQueue.contains(downloadInfo)) {
            if (shouldRunImmediately(downloadInfo)) {
                downloadingQueue.add(downloadInfo);
                downloadInfo.start();
            } else {
                addWaitingPool(downloadInfo);
            }
        }
        return true;
    }

    public static synchronized BaseDownloadInfo getDownloadInfo(String identification) {
        BaseDownloadInfo baseDownloadInfo = null;
        if (identification != null) {
            // The probe only carries the identification, so a match depends on how
            // BaseDownloadInfo defines equals.
            BaseDownloadInfo temp = new BaseDownloadInfo(identification);
            int index = downloadingQueue.indexOf(temp);
            if (index != -1) {
                baseDownloadInfo = downloadingQueue.get(index);
            } else {
                index = waitingQueue.indexOf(temp);
                if (index != -1) {
                    baseDownloadInfo = waitingQueue.get(index);
                }
            }
        }
        return baseDownloadInfo;
    }

    public static synchronized boolean isInQueue(String identification) {
        return getDownloadInfo(identification) != null;
    }

    /**
     * Hands out the live list rather than a copy, so changes made through it bypass this class's
     * synchronization.
     */
    public static synchronized Vector<BaseDownloadInfo> getDownloadingQueue() {
        return downloadingQueue;
    }

    public static synchronized Vector<BaseDownloadInfo> getWaitingQueue() {
        return waitingQueue;
    }

    public static synchronized void clearWaitingQueue() {
        waitingQueue.clear();
    }

    public static synchronized void remove(String identification) {
        waitingQueue.remove(new BaseDownloadInfo(identification));
        downloadingQueue.remove(new BaseDownloadInfo(identification));
    }

    /**
     * True for an item that is already running, otherwise only when a slot is free; with
     * maxThreads 1 and one item running, a new item gets false.
     */
    public static synchronized boolean shouldRunImmediately(BaseDownloadInfo downloadInfo) {
        return downloadingQueue.contains(downloadInfo)
                || (downloadInfo != null && (downloadingQueue.size() < maxThreads));
    }

    public static synchronized void addWaitingPool(BaseDownloadInfo downloadInfo) {
        if (!waitingQueue.contains(downloadInfo)) {
            waitingQueue.add(downloadInfo);
        }
    }

    /**
     * Removes the first waiting item that may run, which with a free slot is the oldest one; it
     * does not add that item to the running list.
     */
    public static synchronized BaseDownloadInfo popWaitingTask() {
        if (!waitingQueue.isEmpty()) {
            for (int i = 0; i < waitingQueue.size(); i++) {
                BaseDownloadInfo downloadInfo = waitingQueue.get(i);
                if (shouldRunImmediately(downloadInfo)) {
                    return waitingQueue.remove(i);
                }
            }
        }
        return null;
    }

    /**
     * Does not start any waiters by itself; a raised limit takes effect at the next addQueue or
     * popWaitingTask.
     */
    public static synchronized void setMaxDownloadThreadCount(int maxDownloadThreadCount) {
        DownloadQueue.maxThreads = maxDownloadThreadCount;
    }

    public static DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public static void setDownloadCallback(DownloadCallback sDownloadCallback) {
        DownloadQueue.downloadCallback = sDownloadCallback;
    }
}
