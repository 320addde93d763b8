/*
 * A title-less dialog that shows a 60dp spinner above a text message, padded 16dp on every side;
 * it can be made uncancelable for the user.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolin.core.utils.DensityUtil;

/**
 * The loading dialog: the spinning CommonLoadingView over a message.
 */
public class LoadingView extends Dialog {
    private final CommonLoadingView spinner;

    public LoadingView(Context context, String message, boolean isCancelable) {
        super(context);
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        spinner = new CommonLoadingView(context);
        int size = DensityUtil.dip2px(context, 60);
        layout.addView(spinner, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        setCancelable(isCancelable);
    }

    /**
     * Hands over to the spinner's own stopAnimation; the dialog itself stays on screen.
     */
    public void stopAnimation() {
        spinner.stopAnimation();
    }
}
