/*
 * Runs a live android.hardware.Camera preview inside a given container and turns a capture request
 * into a cropped, rotated JPEG in an app-private temp folder. init picks the camera and the temp
 * folder. startPreview builds a CameraPreviewView, opens the camera, sets its display orientation
 * and starts a rotation poll that restarts the preview when the display turns. capture moves state
 * from Previewing to TakingPicture and calls takePicture, whose picture callback decodes and crops
 * the image on an AsyncTask, shows the decoded frame as a still, stops the camera, saves the
 * result and reports it to the listener while setting state to DoneTakingPicture. startPreview,
 * capture, switchCamera and the poll act only while state is Previewing.
 */
package kr.co.sysavan.babysharkjump.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * android specific helper class
 * 
 */
class CameraHelper
{
    static final String     TAG = "CameraHelper";

    /**
     * Hosts the preview view and supplies the Context for the temp folder and asset loading; set
     * by init, which must run before any other call.
     */
    ViewGroup               container = null;
    /**
     * Replaced on every startPreview; the capture task reads its crop rectangle and hands it the
     * decoded still image.
     */
    CameraPreviewView       previewView;
    ProgressDialog          progressDialog = null;
    /**
     * Refreshed for the opened camera in startPreview; its facing and orientation drive the
     * orientation math and the mirroring of captured pictures.
     */
    Camera.CameraInfo       cameraInfo = null;
    Camera                  camera;
    /**
     * Index chosen by init and advanced by switchCamera; stays 0 when no camera matches the
     * requested facing.
     */
    int                     cameraId;
    int                     cameraCount;
    /**
     * Private copy of the preview area in container coordinates, given to each new
     * CameraPreviewView.
     */
    RectF                   previewRect;

    OnCameraHelperListener  listener = null;

    /**
     * Folder under the app's files directory that receives captured images.
     */
    File                    tempDir;

    public static interface OnCameraHelperListener
    {
        /**
         * fileName is the name passed to takePicture after the empty-name default; success is true
         * only if the file was written, and path is then its absolute path, otherwise "".
         */
        void onCaptureComplete(String fileName, boolean success, String path);
    }

    /** 
     * state 
     */
    enum State
    {
        /**
         * The only state in which the preview can start, a capture can begin, the camera can be
         * switched or the rotation poll keeps running.
         */
        Previewing,
        /**
         * Set by capture and held until the background task reports its result.
         */
        TakingPicture,
        /**
         * Set when the result is delivered; in this class only init sets Previewing again.
         */
        DoneTakingPicture,
        SavingPicture,
    }
    
    /**
     * Last Surface.ROTATION_* value applied; -1 until the first updateDisplayOrientation, so the
     * poll cannot match before then.
     */
    int     displayRotation = -1;
    /**
     * Degrees passed to setDisplayOrientation, one of 0, 90, 180 or 270; also used to rotate and
     * crop captured pictures.
     */
    int     displayOrientation = 0;
    State   state = State.Previewing;

    /**
     * initialize with view
     * 
     * @param container layout container 
     * @param previewRect preview area in the container
     * @param front use the front-facing camera
     * @param listener capture result listener
     */
    public void init(ViewGroup container, RectF previewRect, boolean front, OnCameraHelperListener listener) 
    {
        this.container = container;
        this.listener = listener;
        this.previewRect = new RectF(previewRect);

        // Takes the first camera whose facing matches front; e.g. asking for front on a device
        // with only a back camera leaves cameraId at 0 and opens that back camera.
        cameraCount = Camera.getNumberOfCameras();
        cameraId = 0;
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // && binds tighter than ||, so this reads (front-facing and front wanted) or
            // (back-facing and back wanted).
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && front 
                    || info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !front) {
                cameraId = i;
                break;
            }
        }

        setState(State.Previewing);

        tempDir = new File(this.container.getContext().getFilesDir(), "temp_camera");
        // mkdirs simply returns false when the folder already exists; its result is not checked.
        tempDir.mkdirs();
    }

    void setState(State state) 
    {
        this.state = state;
    }

    /**
     * @param bitmap bitmap to save
     * @param path full path; png if it ends with "png", jpeg otherwise
     * @return true if saved
     */
    static private boolean saveBitmap(Bitmap bitmap, String path) 
    {
        Log.d(TAG, "saveBitmapFile :" + path);
        OutputStream stream = null;
        boolean success = false;
        try {
            // Format is picked by suffix: "a.png" gives PNG, anything else JPEG, at quality 85,
            // which PNG ignores.
            stream = new BufferedOutputStream(new FileOutputStream(path)); 
            bitmap.compress(path.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, stream);
            success = true;
        } 
        catch (Exception e) {
            Log.e(TAG, "", e);
        }
        finally {
            // A failing close also counts as failure, because buffered bytes may not have reached
            // the file.
            if (stream != null)
                try { stream.close(); } catch(IOException e) { success = false; }
        }
        Log.d(TAG, "saveBitmapFile finish");
        // On failure any partly written file is deleted before returning false.
        if (!success)
            new File(path).delete();
        return success;
    }

    /**
     * @param fromAsset assets or file
     * @param path full path
     * @return bitmap
     */
    Bitmap loadBitmap(boolean fromAsset, String path) 
    {
        if (path != null) {
            // Decoding is retried with a growing inSampleSize after each OutOfMemoryError (1 is
            // full size, 2 halves each side, and so on); an IOException ends the loop and null is
            // returned.
            for (int scale = 1; ; scale++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
    
                InputStream stream = null;
                try {
                    // The stream is reopened on every pass because a failed decode has already
                    // consumed the previous one.
                    stream = fromAsset ? container.getContext().getAssets().open(path) : new FileInputStream(path);
                    return BitmapFactory.decodeStream(stream, null, options);
                } 
                catch (OutOfMemoryError e) {
                }
                catch (IOException e) {
                    Log.e(TAG, "", e);
                    break;
                }
                finally {
                    if (stream != null)
                        try { stream.close(); } catch(IOException e) {}
                }
            }
        }
        return null;
    }

    /**
     * start preview screen.
     */
    void startPreview() 
    {
        // Does nothing outside Previewing, so after a capture relayOnResume does not reopen the
        // camera.
        if (state == State.Previewing) {
            // Lets the old view recycle its still image before the view is dropped.
            if (previewView != null)
                previewView.setImagePreview(null);

            previewView = new CameraPreviewView(CameraProxy.appContext, previewRect);
            container.removeAllViews();
            // -1 for width and height is MATCH_PARENT.
            container.addView(previewView, -1, -1);

            CameraProxy.notifyState(2);

            // The camera opens after the view is attached; setCamera hands the view its sizes and
            // orientation, and the view starts the actual preview from its surface callbacks.
            camera = Camera.open(cameraId);
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // Must follow getCameraInfo, since the orientation math reads cameraInfo.facing and
            // cameraInfo.orientation.
            updateDisplayOrientation();
            previewView.setCamera(camera, displayOrientation);

            CameraProxy.notifyState(3);

            // Starts the rotation poll; every restart through startPreview posts a fresh poll.
            CameraProxy.mainHandler.post(orientationChecker);
        }
    }

    /**
     * Compares the display rotation with the one last applied: on a change it restarts the preview
     * to re-run the orientation and layout logic, otherwise it checks again in 300 ms; the poll
     * ends once state leaves Previewing or the camera is released.
     */
    Runnable orientationChecker = new Runnable() 
    {
        @Override
        public void run() 
        {
            if (state == State.Previewing && camera != null) {
                int curOrientation = ((WindowManager)CameraProxy.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (curOrientation != displayRotation) {
                    stopPreview();
                    startPreview();
                }
                else
                    CameraProxy.mainHandler.postDelayed(this, 300);
            }
        }
    };

    /**
     * take picture from preview and saved to temporary path 
     */
    void takePicture(final String path) 
    {
        // Removes any old file with this name; the captured image itself is saved under a separate
        // timestamped name.
        new File(tempDir, path).delete();

        // The raw callback is null, so only the compressed JPEG bytes arrive in onPictureTaken.
        camera.takePicture(
                new Camera.ShutterCallback() 
                {
                    @Override
                    public void onShutter() 
                    {
                        CameraProxy.notifyState(5);
                    }
                }, 
                null, 
                new Camera.PictureCallback() 
                {
                    @Override
                    public void onPictureTaken(final byte[] data, Camera camera) 
                    {
                        // Decode, crop and save run in doInBackground off the main thread;
                        // onPostExecute delivers the result on the main thread.
                        new AsyncTask<Void, Void, String>() 
                        {
                            protected String processCapture(Void... params) 
                            {
                                if (data != null)
                                    Log.d(TAG, "onPictureTaken datalen=" + data.length);

                                Bitmap raw = null;
                                Bitmap retContent = null;

                                // rt is the visible area as fractions of the laid-out preview,
                                // e.g. (0.1, 0, 0.9, 1); for 90 or 270 degrees its width and
                                // height rates are swapped because the sensor image is not yet
                                // rotated.
                                RectF rt = new RectF(previewView.getCaptureRateRt());
                                float wRate = rt.width();
                                float hRate = rt.height();
                                boolean landScape = (displayOrientation == 90 || displayOrientation == 270);
                                if (landScape) {
                                    float tmp = wRate;
                                    wRate = hRate;
                                    hRate = tmp;
                                }

                                if (data != null) {
                                    // A first pass reads only the JPEG's dimensions, without pixel
                                    // memory, to pick a sampling rate that keeps the crop's
                                    // shorter side near 1024 px.
                                    int SIZE_LIMIT = 1024;
                                    {
                                        int samplingRate = 1;
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        try {
                                            BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                            if (options.outWidth > 0) {
                                                int w = (int)(options.outWidth * wRate);
                                                int h = (int)(options.outHeight * hRate);
                                                // Ceiling division, e.g. a 4000x3000 JPEG with rates
                                                // 0.8 and 1 gives w 3200, h 3000, min 3000, and
                                                // (3000 + 1023) / 1024 = 3.
                                                samplingRate = Math.max(1, (Math.min(w, h) + SIZE_LIMIT - 1) / SIZE_LIMIT);
                                            }
                                        }                                       
                                        catch(Exception e) {
                                        }
                
                                        // Decodes the frame and allocates the output bitmap; on
                                        // OutOfMemoryError both bitmaps are freed and samplingRate
                                        // rises by one, and any other exception leaves the loop
                                        // with what was set.
                                        for (;;) {
                                            BitmapFactory.Options opt = new BitmapFactory.Options();
                                            opt.inSampleSize = samplingRate;
                                            opt.inPurgeable = false;

                                            raw = null;
                                            retContent = null;
                                            try {
                                                System.gc();
                                                raw = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

                                                // cl and ct are the crop width and height in decoded
                                                // pixels, e.g. raw 1333x1000 with rates 0.8 and 1
                                                // gives 1066x1000; for 90 or 270 degrees the output
                                                // is created ct wide and cl high because the picture
                                                // is drawn rotated.
                                                int cl = (int)(raw.getWidth() * wRate);
                                                int ct = (int)(raw.getHeight() * hRate);

                                                if (landScape)
                                                    retContent = Bitmap.createBitmap(ct, cl, Bitmap.Config.ARGB_8888);
                                                else
                                                    retContent = Bitmap.createBitmap(cl, ct, Bitmap.Config.ARGB_8888);
                                                Log.d(TAG, String.format("crop = %d %d", cl, ct));
                                                break;
                                            }
                                            catch(OutOfMemoryError e) {
                                                samplingRate += 1;
                                                if (retContent != null) {
                                                    retContent.recycle();
                                                    retContent = null;
                                                }
                                                if (raw != null) {
                                                    raw.recycle();
                                                    raw = null;
                                                }
                                            }
                                            catch(Exception e) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                // set preview
                                Bitmap preView = raw;
                                // The full decoded frame becomes the still image over the preview
                                // and the camera is stopped on the main thread; from here the view
                                // owns raw and recycles it when it is replaced.
                                CameraProxy.mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run() 
                                    {
                                        previewView.setImagePreview(preView);
                                        stopPreview();
                                    }
                                });
                            
                                // One matrix draws raw into the output; read the pre-operations
                                // from last to first: mirror front-camera images, move raw's
                                // centre to the origin, rotate by displayOrientation, move to the
                                // centre of the rotated w by h frame, then map the crop rectangle
                                // onto the whole output.
                                if (retContent != null && raw != null) {
                                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
                                    Canvas canvas = new Canvas(retContent);
                                    int w = raw.getWidth();
                                    int h = raw.getHeight();
                                    if (landScape) {
                                        int tmp = w;
                                        w = h;
                                        h = tmp;
                                    }
                                    // w and h are the frame size after rotation, so the
                                    // display-based fractions in rt apply to them, e.g. raw
                                    // 1333x1000 at 90 degrees gives w 1000, h 1333, and rt (0.1,
                                    // 0, 0.9, 1) becomes rtSrc (100, 0, 900, 1333).
                                    int left = (int)(w * rt.left);
                                    int top = (int)(h * rt.top);

                                    RectF rtSrc = new RectF(left, top, rt.right * w, rt.bottom * h);
                                    RectF rtDest = new RectF(0, 0, retContent.getWidth(), retContent.getHeight());
                                    Matrix mat = new Matrix();
                                    mat.setRectToRect(rtSrc, rtDest, Matrix.ScaleToFit.FILL);

                                    mat.preTranslate(w/2, h/2);
                                    mat.preRotate(displayOrientation);
                                    mat.preTranslate(-raw.getWidth()/2, -raw.getHeight()/2);

                                    // Mirrors around raw's vertical centre line, before any other
                                    // transform.
                                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                                        mat.preScale(-1, 1, raw.getWidth()/2.0f, 0);
                                    
                                    canvas.drawBitmap(raw, mat, paint);
                                }

                                // The timestamped .jpg name makes saveBitmap write JPEG, e.g.
                                // aniphoto_ followed by the current milliseconds.
                                String retPath = String.format("aniphoto_%d.jpg", System.currentTimeMillis());
                                String savePath = new File(tempDir, retPath).getAbsolutePath();
                                // savePath becomes null when nothing was decoded or the save
                                // failed, which the listener sees as success false and path "".
                                if (retContent == null || !saveBitmap(retContent, savePath)) 
                                    savePath = null;

                                // Only the output is recycled; raw belongs to the preview view.
                                if (retContent != null) {
                                    retContent.recycle();
                                }

                                System.gc();

                                return savePath;
                            }

                            protected void notifyResult(String ret) 
                            {
                                // The listener gets the name given to takePicture as fileName, not
                                // the name of the saved file.
                                setState(State.DoneTakingPicture);
                                if (listener != null)
                                    listener.onCaptureComplete(path, ret != null, ret == null ? "" : ret);
                            }
                            
                            @Override
                            protected String doInBackground(Void... params) 
                            {
                                return processCapture(params);
                            }
                            @Override
                            protected void onPostExecute(String ret) 
                            {
                                notifyResult(ret);
                            }

                        }.execute();
                    }
                });
    }

    /**
     * rotate the camera preview to match the current display rotation
     */
    void updateDisplayOrientation() 
    {
        // Combines the sensor's mount angle with the display rotation; e.g. a back camera at 90
        // gives (90 - 0 + 360) % 360 = 90 at ROTATION_0 and 0 at ROTATION_90.
        if (camera != null) {
            WindowManager m = (WindowManager)CameraProxy.appContext.getSystemService(Context.WINDOW_SERVICE);
            int rot = m.getDefaultDisplay().getRotation();

            int deg = 0;
            switch(rot) {
                case Surface.ROTATION_0 : deg = 0; break;
                case Surface.ROTATION_90 : deg = 90; break;
                case Surface.ROTATION_180 : deg = 180; break;
                case Surface.ROTATION_270 : deg = 270; break;
                default: break;
            }

            int ori;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ori = (cameraInfo.orientation + deg) % 360;
                // A front camera at 270 with ROTATION_0 gives (270 + 0) % 360 = 270, then (360 -
                // 270) % 360 = 90.
                ori = (360 - ori) % 360;  // compensate the mirror
            } else {  // back-facing
                ori = (cameraInfo.orientation - deg + 360) % 360;
            }

            camera.setDisplayOrientation(ori);
            // Saved so the rotation poll can spot the next change.
            displayRotation = rot;
            displayOrientation = ori;
        }
    }

    /**
     * stop preview screen.
     */
    void stopPreview() 
    {
        // Runs even when no camera is open.
        CameraProxy.notifyState(1);
        if (camera != null) {
            // The view drops its camera reference first, so later surface callbacks skip the
            // released camera.
            previewView.setCamera(null, 0);

            camera.stopPreview();
            camera.release();
            // Clearing the field makes repeated calls no-ops and ends the rotation poll.
            camera = null;
        }
    }

    /**
     * caputre picture from preview
     * 
     * @param path save to path
     */
    public void capture(String path) 
    {
        // Ignored outside Previewing, so a second capture while one is running does nothing.
        if (state == State.Previewing) {
            CameraProxy.notifyState(4);

            setState(State.TakingPicture);
            // A null or empty name becomes "tempSavedCamera.jpg".
            takePicture(TextUtils.isEmpty(path) ? "tempSavedCamera.jpg" : path);
        }
    }

    /**
     * switch to the next camera and restart the preview
     */
    void switchCamera() 
    {
        // Cycles the ids in order, e.g. with two cameras 0, 1, 0.
        if (cameraCount != 1 && state == State.Previewing) {
            stopPreview();
            cameraId = (cameraId + 1) % cameraCount;
            startPreview();
        }
    }

    /**
     * in onPause of host activity
     */
    public void relayOnPause() 
    {
        // Releases the camera and, since the field becomes null, ends the rotation poll.
        stopPreview();
    }

    /**
     * in onResume of host activity
     */
    public void relayOnResume() 
    {
        Log.i(TAG, "onResume()");
        startPreview();
    }

    /**
     * final cleaning
     */
    public void release() 
    {
        // Frees only the still image; the camera is released by stopPreview.
        if (previewView != null)
            previewView.setImagePreview(null);
    }
}
