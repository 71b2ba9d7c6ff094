package b.b;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture the user moves with one finger and zooms by pinching. The picture is
 * placed through the image matrix: it first fills the view, centred and cropped, and every
 * gesture then changes that matrix.
 */
public class PanZoomView extends ImageView {

	static final int NONE = 0, DRAG = 1, ZOOM = 2;

	/** Zoom limits, as multiples of the scale that first fills the view. */
	static final float MIN_ZOOM = 0.5f, MAX_ZOOM = 8f;

	Matrix matrix = new Matrix();
	float fitScale = 1f;
	int mode = NONE;
	PointF last = new PointF();
	ScaleGestureDetector scaleDetector;

	public PanZoomView(Context context) {
		super(context);
		init(context);
	}

	public PanZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PanZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the picture to cover the whole view and centres it (like CENTER_CROP). */
	void fitImage() {
		// The ImageView constructor may set a drawable before this class's fields exist.
		if (matrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		fitScale = Math.max((float) vw / dw, (float) vh / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				last.set(event.getX(), event.getY());
				setImageMatrix(matrix);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Keep panning with the finger that stays down, from where it is now.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			mode = DRAG;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float[] values = new float[9];
			matrix.getValues(values);
			float scale = values[Matrix.MSCALE_X];
			float target = scale * detector.getScaleFactor();
			target = Math.max(fitScale * MIN_ZOOM, Math.min(fitScale * MAX_ZOOM, target));
			float factor = target / scale;
			matrix.postScale(factor, factor, detector.getFocusX(),
					detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}
}
