// Stand-in for the Polyv video SDK (com.easefun.polyvsdk), which no registry serves: a plain video-player stand-in that keeps settings only.
package com.easefun.polyvsdk.po;

/** Who watches: id, name and avatar. */
public class PolyvViewerInfo {
    private final String viewerId;
    private final String viewerName;
    private final String viewerAvatar;

    public PolyvViewerInfo(String viewerId, String viewerName, String viewerAvatar) {
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.viewerAvatar = viewerAvatar;
    }
}
