// Stand-in for WebRTC's VideoRendererGui: draws nothing on the GL view; keeps each renderer's place and scaling.
package org.webrtc;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class VideoRendererGui {
    /** A renderer's place in percent of the view, and its scaling. */
    public static class Renderer implements VideoRenderer.Callbacks {
        public int x, y, width, height;
        public RendererCommon.ScalingType scalingType;
        public boolean mirror;

        void set(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scalingType = scalingType;
            this.mirror = mirror;
        }
    }

    /** The view is left alone (no GL here); the ready callback runs on the main thread later, as once the surface exists. */
    public static void setView(GLSurfaceView view, Runnable onReady) {
        if (onReady != null) new Handler(Looper.getMainLooper()).post(onReady);
    }

    public static VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                 RendererCommon.ScalingType scalingType, boolean mirror) {
        // Only the place and scaling are kept here; WebRTC's also draws each frame into that part
        // of the GL view.
        Renderer r = new Renderer();
        r.set(x, y, width, height, scalingType, mirror);
        return r;
    }

    public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
                              RendererCommon.ScalingType scalingType, boolean mirror) {
        if (renderer instanceof Renderer) ((Renderer) renderer).set(x, y, width, height, scalingType, mirror);
    }
}
