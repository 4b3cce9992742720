/*
 * Displays a bitmap inside a transparent RelativeLayout sized to fit the screen, and lays
 * invisible clickable views over regions given in the bitmap's own pixel coordinates. The
 * constructor computes one fit factor, and both the layout size and every click area are
 * multiplied by that factor and by 0.95. This keeps the click areas lined up with the drawn image.
 */
package kr.co.sysavan.sspatcher.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.sysavan.sspatcher.DebugLog;

@SuppressLint("ViewConstructor")
public class DefaultImagePopupView extends RelativeLayout {

	private static final String tag = "DefaultImagePopupView";

	public DefaultImagePopupView(Context context, Bitmap srcBitmap) {
		super(context);

		// Must run before initLayout, which reads fitScale to size the view.
		fitScale = computeFitScale(srcBitmap);

        initLayout(srcBitmap);
    }

    private void initLayout(Bitmap srcBitmap) {

		setBackgroundColor(Color.TRANSPARENT);

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(srcBitmap);
        // FIT_XY does not distort the image, because both sides of the view are multiplied by the
        // same factor and differ from the bitmap's aspect only by int truncation.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Example: a 540x1200 bitmap on a 1080x1920 display gives fitScale 1.6, so the view is
        // 820x1824 after 0.95 and truncation.
        LayoutParams lp = new LayoutParams((int)(srcBitmap.getWidth()*fitScale*SCALE), (int)(srcBitmap.getHeight()*fitScale*SCALE));
        setLayoutParams(lp);
    }

	private float computeFitScale(Bitmap srcBitmap) {
		float scale = 1f;

		try {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display  = wm.getDefaultDisplay();
			// Below API 13 the deprecated getWidth/getHeight are used; newer levels read the size
			// through getSize.
			if (android.os.Build.VERSION.SDK_INT < 13) {
				float scaleW = (float)(display.getWidth()) / (float)(srcBitmap.getWidth());
				float scaleH = (float)(display.getHeight()) / (float)(srcBitmap.getHeight());
				// The smaller ratio is taken so the whole image fits on both axes; here that is
				// min(2.0, 1.6).
				scale = Math.min(scaleW, scaleH);
			} else {
				Point realSize = new Point();
				display.getSize(realSize);
				float scaleW = (float)(realSize.x) / (float)(srcBitmap.getWidth());
				float scaleH = (float)(realSize.y) / (float)(srcBitmap.getHeight());
				scale = Math.min(scaleW, scaleH);
			}
		} catch (Exception e) {
			// On any failure, scale stays 1, so the image is laid out at 0.95 of its pixel size.
			DebugLog.error(tag, e.toString());
		}

		return scale;
	}

    public void addClickArea(Rect r, OnClickListener buttonListener) {

		// The view has no background or content, so it only catches clicks for its region.
		View clickAreaView = new View(getContext());
		clickAreaView.setOnClickListener(buttonListener);

		// Both fitScale and the 0.95 factor used for the view size are applied here, so click
		// areas match the drawn image.
		r.set(
				(int) (fitScale * SCALE * r.left),
				(int) (fitScale * SCALE * r.top),
				(int) (fitScale * SCALE * r.right),
				(int) (fitScale * SCALE * r.bottom)
				);
        // Margins inside the RelativeLayout put the area at its scaled top-left corner.
        LayoutParams lp = new LayoutParams(r.width(), r.height());
        lp.leftMargin = r.left;
        lp.topMargin  = r.top;
        
        addView(clickAreaView,lp);
	}

	private static final float SCALE = 0.95f;
	protected float fitScale;
}
