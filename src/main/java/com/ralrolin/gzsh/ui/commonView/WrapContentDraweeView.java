/*
 * Every setImageURI builds a new Fresco controller from the old one, and its listener sets the
 * view's aspect ratio from the final loaded image.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view whose height follows its image's aspect ratio once the image is loaded.
 */
public class WrapContentDraweeView extends SimpleDraweeView {

    public WrapContentDraweeView(Context context) {
        super(context);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // A missing image or a zero height is skipped, which avoids dividing by
                        // zero; an 800 by 400 image gives a ratio of 2, so the height becomes half
                        // the width.
                        if (imageInfo != null && imageInfo.getHeight() > 0) {
                            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }
}
