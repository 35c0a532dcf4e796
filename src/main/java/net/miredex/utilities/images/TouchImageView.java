package net.miredex.utilities.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user zooms with two fingers (pinch) and moves with one (drag). A new bitmap is
 * shown whole, fitted to the view; it can then be zoomed in up to MAX_ZOOM times that size.
 */
public class TouchImageView extends ImageView {

	/**
	 * Measured against the fit scale: with fit 0.5 the image zooms up to 2.0.
	 */
	private static final float MAX_ZOOM = 4f;

	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean dragging;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Without MATRIX, setImageMatrix has no effect on drawing.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Each new bitmap resets any zoom and pan.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the size is 0 and fit() returns early; this is where the first fit takes
		// effect.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first so it can track fingers going down and up.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The first move after a reset only records the position, so the image does not jump.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				if (dragging) {
					// Copied so the change is applied through setImageMatrix.
					Matrix m = new Matrix(getImageMatrix());
					m.postTranslate(event.getX() - lastX, event.getY() - lastY);
					show(m);
				}
				dragging = true;
				lastX = event.getX();
				lastY = event.getY();
			} else {
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
			break;
		default:
			// A finger was added or lifted: the next move starts a new drag from where it is.
			dragging = false;
			break;
		}
		return true;
	}

	private void zoom(float factor, float focusX, float focusY) {
		float fitScale = getFitScale();
		// With no image or no size yet, the gesture is ignored.
		if (fitScale <= 0) {
			return;
		}
		Matrix m = new Matrix(getImageMatrix());
		float[] values = new float[9];
		m.getValues(values);
		// This assumes a uniform scale with no rotation, so MSCALE_X is the scale.
		float scale = values[Matrix.MSCALE_X];
		// Example: fit 0.5, scale 1.8, factor 1.5 gives 2.7, clamped to 2.0. The post-scale is
		// then 2.0/1.8 about the focus.
		float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
		m.postScale(target / scale, target / scale, focusX, focusY);
		show(m);
	}

	/**
	 * Shows the whole image centred in the view.
	 */
	private void fit() {
		float scale = getFitScale();
		if (scale <= 0) {
			return;
		}
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		show(m);
	}

	/**
	 * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap at its edges. Then applies the matrix.
	 */
	private void show(Matrix m) {
		Drawable d = getDrawable();
		if (d != null) {
			// The image bounds, mapped into view coordinates.
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(r);
			m.postTranslate(offset(r.left, r.right, getViewWidth()),
					offset(r.top, r.bottom, getViewHeight()));
		}
		setImageMatrix(m);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// Example: size 100, image from 10 to 70. The offset is (100-60)/2-10 = 10, so it
			// lands at 20 to 80.
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			// A larger image never shows a gap at its start edge.
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * The scale that shows the whole image in the view, or 0 when there is no image or no size yet.
	 */
	private float getFitScale() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getViewWidth() <= 0 || getViewHeight() <= 0) {
			return 0;
		}
		// Float division. Example: view 300x600, image 600x400 gives min(0.5, 1.5) = 0.5.
		return Math.min(getViewWidth() / d.getIntrinsicWidth(), getViewHeight() / d.getIntrinsicHeight());
	}

	private float getViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float getViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}
}
