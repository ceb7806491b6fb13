// Stand-in for Play asset delivery (com.google.android.play.core.assetpacks): not the real library;
// only the members AssetPackManagerWrapper calls. Packs come from folders on disk, see AssetPackManager.
package com.google.android.play.core.assetpacks;

// The state of one pack. Status: 0 unknown, 1 pending, 2 downloading, 3 transferring, 4 completed,
// 5 failed, 6 canceled, 7 waiting for wifi, 8 not installed. Error code 0 is no error.
public final class AssetPackState {
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final int transferProgressPercentage;

    AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload,
                   int transferProgressPercentage) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.transferProgressPercentage = transferProgressPercentage;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public int transferProgressPercentage() {
        return transferProgressPercentage;
    }

    @Override
    public String toString() {
        return name + " status=" + status + " error=" + errorCode + " bytes=" + bytesDownloaded + "/"
                + totalBytesToDownload + " transfer=" + transferProgressPercentage + "%";
    }
}
