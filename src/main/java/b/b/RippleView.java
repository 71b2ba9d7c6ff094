package b.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout row that draws a ripple spreading from the touch point when it is tapped, and
 * calls OnRippleCompleteListener.onComplete once the ripple has run (DURATION ms after the tap).
 * A tap that comes while a ripple still runs is ignored, so one tap opens one screen.
 */
public class RippleView extends RelativeLayout {

	/** Length of the ripple in ms; onComplete is called when it ends. */
	public static final int DURATION = 250;

	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}

	private OnRippleCompleteListener onCompletionListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float x = -1, y = -1;
	private long startTime;
	private boolean animationRunning = false;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			animationRunning = false;
			x = -1;
			y = -1;
			invalidate();
			if (onCompletionListener != null) {
				onCompletionListener.onComplete(RippleView.this);
			}
		}
	};

	public RippleView(Context context) {
		super(context);
		init();
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setWillNotDraw(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF000000);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		onCompletionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (!animationRunning) {
			if (x < 0 || y < 0) {
				// A click without a touch (keyboard, accessibility): ripple from the centre.
				x = getWidth() / 2f;
				y = getHeight() / 2f;
			}
			animationRunning = true;
			startTime = SystemClock.uptimeMillis();
			invalidate();
			handler.postDelayed(complete, DURATION);
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!animationRunning) {
			return;
		}
		float progress = Math.min(1f,
				(SystemClock.uptimeMillis() - startTime) / (float) DURATION);
		float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x),
				Math.max(y, getHeight() - y));
		paint.setAlpha((int) (70 * (1f - progress)) + 20);
		canvas.drawCircle(x, y, maxRadius * progress, paint);
		if (progress < 1f) {
			postInvalidateOnAnimation();
		}
	}
}
