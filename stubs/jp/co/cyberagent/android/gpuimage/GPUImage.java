// Stand-in for GPUImage's renderer (the GPU): GPUImage 1.2.3 renders in an offscreen EGL surface,
// which the JVM lacks. The filters stay GPUImage's own; this class only takes the filter and the
// image and, with no GPU to run the filter's shaders, hands back a copy of the image. Called
// members only.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter;
    private Bitmap image;

    /**
     * The context is ignored here, while GPUImage's constructor throws when the device lacks
     * OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
