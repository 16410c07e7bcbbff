/*
 * Plain holder for one DownloadManager row filled by DownloadHelper; -1 and an empty URI mark
 * fields not yet read.
 */
package com.zalralix.family.upgrade;

public final class DownloadMetaData {

    public long downloadId = -1;
    public int curBytes = -1;
    public int totalBytes = -1;

    public int status = -1;
    public int reason = -1;
    public String localFileUri = "";

    /**
     * Prints every field for logging and falls back to an empty string if building the text
     * throws.
     */
    @Override
    public final String toString() {
        try {
            return "DownloadMetaData [downloadId=" + this.downloadId + ", curBytes=" + this.curBytes
                    + ", totalBytes=" + this.totalBytes + ", status=" + this.status + ", reason="
                    + this.reason + ", localFileUri=" + this.localFileUri + "]";
        } catch (Exception e) {
            return "";
        }
    }
}
