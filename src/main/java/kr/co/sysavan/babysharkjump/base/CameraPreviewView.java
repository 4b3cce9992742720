/*
 * Shows a camera feed in a SurfaceView, with an ImageView stretched to the same bounds for a still
 * frame laid over it. setCamera stores the camera, reads its supported preview and picture sizes
 * and requests layout; onMeasure then picks a matched preview and picture size pair, and onLayout
 * scales both children to cover previewRect and records captureRect. The SurfaceHolder callbacks
 * bind the camera to the surface, apply sizes, focus mode and JPEG quality, and start or stop the
 * preview. setImagePreview owns the still bitmap and recycles the previous one on replacement.
 */
package kr.co.sysavan.babysharkjump.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Custom view for camera preview
 *
 */
class CameraPreviewView extends ViewGroup implements SurfaceHolder.Callback 
{
    static final String TAG = "CameraProxy";

    SurfaceView         surfaceView;
    ImageView           imageView;

    SurfaceHolder       surfaceHolder;
    Camera              camera;
    /**
     * Area in this view's coordinates that the scaled children must cover.
     */
    RectF               previewRect;
    List<Camera.Size>   supportedPreviewSizes;
    /**
     * Chosen in onMeasure and read by onLayout and surfaceChanged, so a layout pass must come
     * before the surface changes.
     */
    Camera.Size         previewSize;
    List<Camera.Size>   supportedPictureSizes;
    Camera.Size         pictureSize;

    /**
     * Part of the scaled children visible inside previewRect, as fractions of their size; null
     * until the first layout.
     */
    RectF                       captureRect;
    
    AtomicBoolean               busy = new AtomicBoolean(false);
    Bitmap                      imagePreview = null;
    /**
     * 90 or 270 swaps the preview width and height during layout.
     */
    int                         displayOrientation = 0;

    /**
     * CameraPreview
     * 
     * @param context
     */
    CameraPreviewView(Context context, RectF previewRect) 
    {
        super(context);

        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        imageView = new ImageView(context);
        if (Build.VERSION.SDK_INT >= 11)
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // FIT_XY stretches the still to exactly the surface's bounds, so it lines up with the live
        // feed.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(imageView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are needed for camera preview surfaces on older Android versions; newer
        // ones ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.previewRect = previewRect;
    }

    /**
     * Sorts both lists by area and, for every picture size and every preview size, keeps the pair
     * with the closest aspect ratio; <= lets a later, larger pair replace an equally close one
     * unless the picture's longer side exceeds 1024, e.g. 1024x768 with 640x480 (both 1.333) is
     * kept over a later 2048x1536 of the same ratio. Returns null when preview is null.
     */
    private Camera.Size[] chooseSizes(List<Camera.Size> preview, List<Camera.Size> picture, int w, int h) 
    {
        Camera.Size[] ret = null;

        if (preview != null) {
            ret = new Camera.Size[2];

            List<Camera.Size> sup = new ArrayList<Camera.Size>(preview);
            List<Camera.Size> src = new ArrayList<Camera.Size>(picture);

            //General method: try camera sizes from smaller to bigger, 
            //until the best aspect ratio is found.
            Comparator<Camera.Size> sizeCompare = new Comparator<Camera.Size>() 
            {
                @Override
                public int compare(Camera.Size a, Camera.Size b) 
                {
                    // Orders by area, then by width; different sizes never compare as equal.
                    if(a.width == b.width && a.height == b.height)
                        return 0;
                    
                    int productA = a.width*a.height;
                    int productB = b.width*b.height;
                    if (productA < productB)
                        return -1;
                    if (productA > productB)
                        return 1;
                    if (a.width < b.width)
                        return -1;
                    return 1;
                }
            };
            Collections.sort(sup, sizeCompare);
            Collections.sort(src, sizeCompare);

            float mindiff = 999999;
            for(Camera.Size size : src) {
                float ra = (float)size.width/size.height;

                for(Camera.Size preSize : sup) {
                    float rb = (float)preSize.width/preSize.height;

                    if(Math.abs(ra-rb)<=mindiff) {
                        if (Math.max(size.width, size.height) > 1024 && Math.abs(ra-rb) == mindiff)
                            continue;
                    
                        ret[0] = preSize;
                        ret[1] = size;
                        mindiff = Math.abs(ra-rb);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * @return capture area as fractions of the laid-out preview
     */
    public RectF getCaptureRateRt() 
    {
        return captureRect;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        if (getChildCount() > 0) {
            final View camv   = getChildAt(0);
            final View imgv   = getChildAt(1);

            int oriW = r-l;
            int oriH = b-t;

            // With a chosen preview size its shape, swapped for 90 or 270 degrees, sets the aspect
            // ratio; otherwise this view's own bounds do.
            if (previewSize != null) {
                oriW = previewSize.width;
                oriH = previewSize.height;
                if (displayOrientation == 90 || displayOrientation == 270) {
                    int tmp = oriW;
                    oriW = oriH;
                    oriH = tmp;
                }
            }

            float scaleX = previewRect.width()/oriW;
            float scaleY = previewRect.height()/oriH;
            // The larger scale makes the children cover previewRect, with the overflow cropped on
            // one axis.
            float scale = Math.max(scaleX, scaleY);
            int wScaled = (int)(oriW*scale);
            int hScaled = (int)(oriH*scale);
            Log.i(TAG, "onLayout ori=" + oriW + " " + oriH + " -> " + wScaled + " " + hScaled);

            // E.g. previewRect 1080x1080 at the origin with preview 1280x720 at 90 degrees: oriW
            // 720, oriH 1280, scale 1.5, children 1080x1920 placed at top -420.
            int left = (int)(previewRect.centerX() - wScaled/2);
            int top  = (int)(previewRect.centerY() - hScaled/2);

            camv.layout(left, top, left+wScaled, top+hScaled);
            imgv.layout(left, top, left+wScaled, top+hScaled);

            // For that example captureRect is (0, 420/1920 = 0.21875, 1, 0.78125).
            float cl = (previewRect.left-left)/wScaled;
            float ct = (previewRect.top-top)/hScaled;
            float wRate = previewRect.width()/wScaled;
            float hRate = previewRect.height()/hScaled;
            captureRect = new RectF(cl, ct, cl+wRate, ct+hRate);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) 
    {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);

        // Sizes are picked again on every measure pass once setCamera has supplied the lists.
        if (supportedPreviewSizes != null) {
            Camera.Size[] sizes = chooseSizes(supportedPreviewSizes, supportedPictureSizes, width, height);
            previewSize = sizes[0];
            pictureSize = sizes[1];
            Log.i(TAG, "preview = " + widthSpec + " " + heightSpec + " " + previewSize.width + " " + previewSize.height);
            Log.i(TAG, "pic = " + pictureSize.width + " " + pictureSize.height);
        }
    }

    public void setCamera(Camera camera, int displayOrientation) 
    {
        this.camera = camera;
        // A null camera only clears the reference; the chosen sizes stay as they were.
        if (this.camera != null) {
            this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            this.supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();

            this.displayOrientation = displayOrientation;
            requestLayout();
        }
    }

    /**
     * @param bitmap still image shown over the preview; the previous one is recycled
     */
    public void setImagePreview(Bitmap bitmap) 
    {
        // The ImageView is cleared first so it never draws a bitmap recycled here; passing the
        // same bitmap again keeps it alive.
        imageView.setImageBitmap(null);
        if (imagePreview != bitmap && imagePreview != null && !imagePreview.isRecycled()) {
            imagePreview.recycle();
            imagePreview = null;
            System.gc();
        }
        imagePreview = bitmap;
        imageView.setImageBitmap(imagePreview);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
        Log.i(TAG, "surfaceChanged " + w + " " + h);

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            // Continuous picture focus on API 14 and up, continuous video on 9 to 13, none
            // earlier; a mode is set only if the camera lists it.
            HashSet<String> hash = new HashSet<String>(parameters.getSupportedFocusModes());
            String preferedFocusMode = "";
            if (Build.VERSION.SDK_INT >= 14)
                preferedFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE; 
            else if (Build.VERSION.SDK_INT >= 9)
                preferedFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO; 
            
            if (!TextUtils.isEmpty(preferedFocusMode) && hash.contains(preferedFocusMode)) {
                Log.d(TAG, "setFocusMode = " + preferedFocusMode);
                parameters.setFocusMode(preferedFocusMode);
            }
            parameters.setJpegQuality(80);

            // A rejected parameter set is ignored and the preview still starts with the camera's
            // previous settings.
            try {
                camera.setParameters(parameters);
            }
            catch(Exception e) {
            }
            // Relayout so onLayout scales the children to the chosen preview size.
            requestLayout();

            try {
                camera.startPreview();
            } 
            catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        Log.i(TAG, "surfaceCreated");

        try {
            // With no camera set yet the surface is left unbound.
            if (camera != null)
                camera.setPreviewDisplay(holder);
        }
        catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        Log.i(TAG, "surfaceDestroyed");
        // Only stops the preview; CameraHelper.stopPreview releases the camera.
        if (camera != null)
            camera.stopPreview();
    }
}
