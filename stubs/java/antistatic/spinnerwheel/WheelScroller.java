/*
 * Small replacement for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker library
 * that no registry here serves. Only vertical scrolling is needed, so this one class also does
 * what the library's WheelVerticalScroller does.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Turns drags, flings and programmatic scrolls into a stream of onScroll distances for a wheel,
 * then asks it to justify (settle on an item) and reports the end.
 */
public class WheelScroller {

    /** What the wheel is told while it scrolls. */
    public interface ScrollingListener {
        void onScroll(int distance);

        void onTouch();

        void onTouchUp();

        void onStarted();

        void onFinished();

        void onJustify();
    }

    private static final int SCROLLING_DURATION = 400;
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /** Delay between animation steps, about one frame. */
    private static final int FRAME_DELAY = 10;
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private final Context context;
    private final ScrollingListener listener;
    private final GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollPosition;
    private float lastTouchedPosition;
    private boolean isScrollingPerformed;

    private final Handler animationHandler;

    public WheelScroller(Context context, ScrollingListener listener) {
        this.context = context;
        this.listener = listener;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is done in onTouchEvent, which sees every move at once.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollPosition = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                setNextMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        animationHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                scroller.computeScrollOffset();
                int currPosition = scroller.getCurrY();
                int delta = lastScrollPosition - currPosition;
                lastScrollPosition = currPosition;
                if (delta != 0) {
                    listener.onScroll(delta);
                }
                // The scroller may stop short of its final position; finish it by hand.
                if (Math.abs(currPosition - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                    scroller.forceFinished(true);
                }
                if (!scroller.isFinished()) {
                    sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
                } else if (msg.what == MESSAGE_SCROLL) {
                    justify();
                } else {
                    finishScrolling();
                }
            }
        };
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /** Scrolls by distance pixels over time ms (0 means the default duration). */
    public void scroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollPosition = 0;
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLLING_DURATION);
        setNextMessage(MESSAGE_SCROLL);
        startScrolling();
    }

    public void stopScrolling() {
        scroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedPosition = event.getY();
                scroller.forceFinished(true);
                clearMessages();
                listener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                if (scroller.isFinished()) {
                    listener.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (event.getY() - lastTouchedPosition);
                if (distance != 0) {
                    startScrolling();
                    listener.onScroll(distance);
                    lastTouchedPosition = event.getY();
                }
                break;
        }
        // A release that starts no fling settles the wheel on the nearest item.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private void setNextMessage(int message) {
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void justify() {
        listener.onJustify();
        setNextMessage(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            listener.onStarted();
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            listener.onFinished();
            isScrollingPerformed = false;
        }
    }
}
