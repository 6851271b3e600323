package biblia.nuevo.testamento.espanol;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling over a view into a swipe left, right, up or down. The view still gets every
 * touch event, so lists keep scrolling and clicking.
 */
public class SwipeGestureListener implements View.OnTouchListener {

    /**
     * Raw pixels and pixels per second, not dp.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is null when the fling's down event was not seen
                if (e1 == null) return false;
                final float dx = e2.getX() - e1.getX();
                final float dy = e2.getY() - e1.getY();
                // The longer axis decides: 150 right and 120 down counts only as a right swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (dx > 0) onSwipeRight();
                        else onSwipeLeft();
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy > 0) onSwipeDown();
                    else onSwipeUp();
                }
                // onTouch ignores this result; the view handles the events either way.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Not consumed, so the view still scrolls and clicks.
        return false;
    }

    /**
     * Subclasses override the directions they need; the others do nothing.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
