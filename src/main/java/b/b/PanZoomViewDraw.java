package b.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * PanZoomView that shows its picture only through a mask: where the mask bitmap (stretched over
 * the view) is opaque the picture shows, where it is transparent the view draws nothing. Without
 * a mask it draws like PanZoomView.
 */
public class PanZoomViewDraw extends PanZoomView {

	Bitmap mask;
	Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Rect maskRect = new Rect();
	RectF viewRect = new RectF();

	public PanZoomViewDraw(Context context) {
		super(context);
		init();
	}

	public PanZoomViewDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PanZoomViewDraw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setMask(Bitmap mask) {
		this.mask = mask;
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {

		if (mask == null) {
			super.onDraw(canvas);
			return;
		}

		// The picture goes into an offscreen layer; DST_IN then keeps it only where the mask is
		// opaque, and the layer is composed onto the canvas.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		maskRect.set(0, 0, mask.getWidth(), mask.getHeight());
		viewRect.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(mask, maskRect, viewRect, maskPaint);
		canvas.restoreToCount(layer);
	}
}
