/*
 * Shows the photo attached to one visitor record, passed in as a serialized DBVisitor under
 * PARAM_MODEL. When the record's date is more than 30 days old, an expired icon replaces the
 * photo. Otherwise Fresco loads the image path, and an error icon replaces the photo if loading
 * fails. Touching outside the window or the ad_main view closes the screen.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PicShowActivity extends BaseActivity {

    private SimpleDraweeView headImage;
    private DBVisitor visitor;
    private ImageView errorImage;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pic_show);
        headImage = findView(R.id.imgHead);
        errorImage = findView(R.id.iv_error);
        errorImage.setVisibility(View.GONE);

        // The extra must hold a DBVisitor; both the date check and loadImage read from this
        // object.
        visitor = (DBVisitor) getIntent().getSerializableExtra("PARAM_MODEL");

        Date date = null;
        try {
            // visitor.getDate() must match this pattern for the age check below. A date that is
            // missing or does not parse leaves the age unknown, and the photo is then loaded.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            date = formatter.parse(visitor.getDate());
        } catch (Exception e) {

        }

        // 超过30天的图片显示为失效
        if (date != null && System.currentTimeMillis() - date.getTime() > 2592000000L) {
            // Example: a date 31 days back is 2,678,400,000 ms old, which is above 2,592,000,000
            // (30 × 24 × 60 × 60 × 1000), so the photo is hidden without ever being requested.
            headImage.setVisibility(View.GONE);
            errorImage.setImageResource(R.drawable.icon_pic_show_invidate);
            errorImage.setVisibility(View.VISIBLE);
        } else {
            loadImage();
        }

        setFinishOnTouchOutside(true);
        findView(R.id.ad_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadImage() {
        // Only failure is handled here: on success headImage keeps showing the loaded photo, and
        // the other callbacks do nothing.
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // This is the same swap as for an expired photo, but with the load-error icon.
                headImage.setVisibility(View.GONE);
                errorImage.setImageResource(R.drawable.icon_pic_show_error);
                errorImage.setVisibility(View.VISIBLE);
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(visitor.getImgPath()))
                .build();
        headImage.setController(controller);
    }
}
