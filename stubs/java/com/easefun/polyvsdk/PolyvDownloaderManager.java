// Stand-in for the Polyv video SDK (com.easefun.polyvsdk), which no registry serves: a plain video-player stand-in that keeps settings only.
package com.easefun.polyvsdk;

/** Video downloads: how many run at once. */
public class PolyvDownloaderManager {
    private static int downloadQueueCount = 1;

    public static void setDownloadQueueCount(int count) {
        downloadQueueCount = count;
    }
}
