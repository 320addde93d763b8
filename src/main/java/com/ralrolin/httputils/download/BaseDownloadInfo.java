/*
 * Holds one download's source and target. Only the identification is final, and it alone decides
 * equality and hash, so two items with the same id but different URLs count as one in any
 * collection lookup.
 */
package com.ralrolin.httputils.download;

/**
 * One file to fetch into savedDir/savedName. Items are equal when their identifications are, so
 * DownloadQueue can find and remove them with a probe built from the identification alone.
 */
public class BaseDownloadInfo {

    /**
     * The identity key. The other fields stay null when only the one-argument constructor is used.
     */
    private final String identification;
    private String downloadUrl;
    private String savedDir;
    private String savedName;
    private DownloadCallback callback;

    public BaseDownloadInfo(String identification) {
        this.identification = identification;
    }

    public BaseDownloadInfo(String identification, String downloadUrl, String savedDir, String savedName,
                            DownloadCallback callback) {
        this(identification);
        this.downloadUrl = downloadUrl;
        this.savedDir = savedDir;
        this.savedName = savedName;
        this.callback = callback;
    }

    public String getIdentification() {
        return identification;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavedDir() {
        return savedDir;
    }

    public String getSavedName() {
        return savedName;
    }

    /**
     * Hands the item to a new DownloadTask with its own callback, or the queue's when it has none.
     */
    public void start() {
        // Each call builds and starts a new task. The queue callback is read at start time, so one
        // set after the item was made is still used.
        new DownloadTask(this, callback != null ? callback : DownloadQueue.getDownloadCallback()).start();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseDownloadInfo && identification != null
                && identification.equals(((BaseDownloadInfo) o).identification);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids hash alike, and a null id hashes to 0.
        return identification == null ? 0 : identification.hashCode();
    }
}
