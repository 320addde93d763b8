// Stand-in for the Weibo SDK's WebpageObject: a shared web page.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumb;

    /**
     * The SDK would compress this into thumbData instead.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
