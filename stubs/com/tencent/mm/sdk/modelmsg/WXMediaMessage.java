// Stand-in for the WeChat SDK's WXMediaMessage: the shared content.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public Bitmap thumb;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The SDK would compress this into thumbData instead.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }

    public interface IMediaObject {
    }
}
