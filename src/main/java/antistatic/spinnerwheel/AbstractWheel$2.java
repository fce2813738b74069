/*
 * Turns WheelScroller's scrolling callbacks into state changes on the enclosing AbstractWheel.
 * onStarted marks the wheel as scrolling and notifies its listeners. onScroll applies each
 * distance and clamps the accumulated offset to one base dimension either way. onJustify scrolls
 * back any leftover offset larger than one pixel. onFinished reports the end only if a start was
 * reported, then resets the offset and redraws. The wheel's mIsScrollingPerformed flag links
 * onStarted, onTouchUp and onFinished, and each method defers to the static $change hook when it
 * is set.
 */
package antistatic.spinnerwheel;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class AbstractWheel$2 implements WheelScroller.ScrollingListener {
    /**
     * Shared by all instances and volatile; when non-null every method and constructor hands its
     * work to this hook instead of running its body.
     */
    public static volatile IncrementalChange $change;

    public final AbstractWheel this$0;

    public AbstractWheel$2(AbstractWheel wheel) {
        this$0 = wheel;
        init$0(wheel);
    }

    AbstractWheel$2(Object[] args, InstantReloadException e) {
        // Only the delegating constructor receives the outer wheel.
        this$0 = ((String) args[0]).hashCode() == 1017690486 ? (AbstractWheel) args[1] : null;
        init$1(args, e);
    }

    @Override
    public void onStarted() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("onStarted.()V", new Object[] { this });
            return;
        }
        // The flag is set first. onFinished sends the end notification only while it is true, so
        // an end is reported only after a start.
        this$0.mIsScrollingPerformed = true;
        this$0.notifyScrollingListenersAboutStart();
        this$0.onScrollStarted();
    }

    @Override
    public void onTouch() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("onTouch.()V", new Object[] { this });
            return;
        }
        // A touch-down is passed on with no change to the scrolling state.
        this$0.onScrollTouched();
    }

    @Override
    public void onTouchUp() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("onTouchUp.()V", new Object[] { this });
            return;
        }
        // A release with no scroll in progress goes to onScrollTouchedUp. If a scroll has started,
        // the release does nothing here and the scroll's finish handles the rest.
        if (!this$0.mIsScrollingPerformed)
        {
            this$0.onScrollTouchedUp();
            return;
        }
    }

    @Override
    public void onScroll(int distance) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            // The distance is boxed because the hook takes an Object array.
            localIncrementalChange._access$dispatch("onScroll.(I)V", new Object[] { this, new Integer(distance) });
            return;
        }
        // The clamp below reads mScrollingOffset after doScroll, so it acts on the offset as
        // doScroll left it.
        this$0.doScroll(distance);
        int height = this$0.getBaseDimension();
        // Keeps the offset within minus to plus the base dimension and stops the scroller when a
        // bound is hit. With a base dimension of 50, an offset of 63 becomes 50 and -70 becomes
        // -50, each stopping the scroll, while 30 passes unchanged.
        if (this$0.mScrollingOffset > height) {
            this$0.mScrollingOffset = height;
            this$0.mScroller.stopScrolling();
        } else if (this$0.mScrollingOffset < -height) {
            this$0.mScrollingOffset = -height;
            this$0.mScroller.stopScrolling();
        }

    }

    @Override
    public void onFinished() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("onFinished.()V", new Object[] { this });
            return;
        }
        // The end notification and onScrollFinished run only for scrolls that began through
        // onStarted. The flag is cleared before onScrollFinished, so the wheel already reads as
        // idle there.
        if (this$0.mIsScrollingPerformed) {
            this$0.notifyScrollingListenersAboutEnd();
            this$0.mIsScrollingPerformed = false;
            this$0.onScrollFinished();
        }

        // The offset is zeroed and a redraw requested on every finish, whether or not a start was
        // reported, so no leftover shift stays on screen.
        this$0.mScrollingOffset = 0;
        this$0.invalidate();
    }

    @Override
    public void onJustify() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("onJustify.()V", new Object[] { this });
            return;
        }
        // Offsets of -1, 0 and 1 are left alone. An offset of 7 calls scroll(7, 0) on the
        // scroller, and -7 calls scroll(-7, 0).
        if (Math.abs(this$0.mScrollingOffset) > 1) {
            this$0.mScroller.scroll(this$0.mScrollingOffset, 0);
        }
    }

    /**
     * Lets hot-swapped code call the superclass implementations.
     */
    public static Object access$super(AbstractWheel$2 self, String method, Object... args) {
        try {
            Object result;
            // The class only implements an interface, so its superclass is Object and just the
            // Object methods have cases. Primitive results are boxed, and an unknown hash throws
            // InstantReloadException.
            switch (method.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1600833221:
                    self.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1166127280:
                    self.super$notify();
                    result = null;
                    break;
                case -1021472056:
                    self.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -712101345:
                    self.super$notifyAll();
                    result = null;
                    break;
                case 201261558:
                    result = self.super$getClass();
                    break;
                case 244142972:
                    self.super$wait();
                    result = null;
                    break;
                case 1403628309:
                    {
                        int hashCode = self.super$hashCode();
                        result = new Integer(hashCode);
                        break;
                    }
                case 1814730534:
                    {
                        boolean equals = self.super$equals(args[0]);
                        result = new Boolean(equals);
                        break;
                    }
                case 2025021518:
                    result = self.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "antistatic/spinnerwheel/AbstractWheel$2"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * With no hook this does nothing beyond the this$0 assignment already made. With a hook, the
     * argument array is rewritten by the hook, init$1 runs the selected constructor, and the hook
     * then runs the body with the possibly replaced wheel.
     */
    private void init$0(AbstractWheel wheel) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = arrayOfObject;
            arrayOfObject[1] = wheel;
            Object[] initArgs = (Object[]) localIncrementalChange._access$dispatch("init$args.([Ljava/lang/Object;Lantistatic/spinnerwheel/AbstractWheel;)Ljava/lang/Object;", arrayOfObject);
            wheel = (AbstractWheel)arrayOfObject[1];
            init$1(initArgs, null);
        }

        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("init$body.(Lantistatic/spinnerwheel/AbstractWheel$2;Lantistatic/spinnerwheel/AbstractWheel;)V", new Object[] { this, wheel });
            return;
        }
    }

    /**
     * Runs the constructor chosen by hot-swapped code.
     */
    private void init$1(Object[] args, InstantReloadException e) {
        try {
            String signature = (String) args[0];
            // One signature needs no work and only breaks out. The other goes back through init$0
            // with the wheel from args[1], and any other hash throws.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1017690486:
                    init$0((AbstractWheel) args[1]);
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "antistatic/spinnerwheel/AbstractWheel$2"));
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The generic cast lets checked throwables pass through callers that declare none; the
        // method never returns normally.
        throw (T) thrown;
    }

    /**
     * The super$ helpers call Object's versions directly so the hook path can use them.
     */
    private String super$toString() {
        return super.toString();
    }

    private void super$wait(long timeout, int nanos) throws InterruptedException {
        super.wait(timeout, nanos);
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$notify() {
        super.notify();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$notifyAll() {
        super.notifyAll();
    }

    private Class super$getClass() {
        return super.getClass();
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
