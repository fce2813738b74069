/*
 * Forwards data-set change notifications to the enclosing AbstractWheel so it rebuilds its item
 * views. onChanged asks the wheel to invalidate its items layout with the flag false, and
 * onInvalidated asks with the flag true. Every public method and both constructors first read the
 * static $change hook. When the hook is set, the call is handed to it with a method-signature
 * string and the body here is skipped. access$super and the private super$ helpers let that hook
 * reach the DataSetObserver and Object implementations, while init$0 and init$1 route construction
 * through it.
 */
package antistatic.spinnerwheel;

import android.database.DataSetObserver;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Recreate view when data set changed.
 */
public class AbstractWheel$1 extends DataSetObserver {
    /**
     * Shared by all instances and volatile, so a hook installed on another thread is seen by the
     * next call; while it is null every method runs its own body.
     */
    public static volatile IncrementalChange $change;

    /**
     * The wheel that receives the invalidation calls; it is assigned before init$0 runs, so the
     * public constructor never leaves it unset.
     */
    public final AbstractWheel this$0;

    public AbstractWheel$1(AbstractWheel wheel) {
        this$0 = wheel;
        init$0(wheel);
    }

    /**
     * Constructor taken by the hook path: args[0] is a signature string whose hash selects the
     * constructor body, and args[1] carries the wheel when that signature needs one.
     */
    AbstractWheel$1(Object[] args, InstantReloadException e) {
        // Only the delegating constructor receives the outer wheel.
        this$0 = ((String) args[0]).hashCode() == 2042384407 ? (AbstractWheel) args[1] : null;
        init$1(args, e);
    }

    @Override
    public void onChanged() {
        // The hook is read once into a local, so the null check and the dispatch use the same
        // value even if $change is replaced concurrently.
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            // The receiver travels as the first array element, so the hook acts on this instance.
            localIncrementalChange._access$dispatch("onChanged.()V", new Object[] { this });
            return;
        }
        // The flag is false here and true in onInvalidated, so the wheel can tell a content change
        // from an invalidated data set.
        this$0.invalidateItemsLayout(false);
    }

    @Override
    public void onInvalidated() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("onInvalidated.()V", new Object[] { this });
            return;
        }
        this$0.invalidateItemsLayout(true);
    }

    /**
     * Lets hot-swapped code call the superclass implementations.
     */
    public static Object access$super(AbstractWheel$1 self, String method, Object... args) {
        try {
            Object result;
            // Switches on the hash of the method string. Each case calls one super$ helper, boxes
            // a primitive result as Integer or Boolean, or yields null for void methods. A hash
            // with no case throws InstantReloadException naming the string, its hash and this
            // class.
            switch (method.hashCode()) {
                case -2128160755:
                    result = self.super$toString();
                    break;
                case -1600833221:
                    // Arguments are read through Number, so any boxed numeric type is accepted for
                    // the timeout and nanos.
                    self.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    self.super$finalize();
                    result = null;
                    break;
                case -1172900388:
                    self.super$onChanged();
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
                case 1641176753:
                    self.super$onInvalidated();
                    result = null;
                    break;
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
                            method, Integer.valueOf(method.hashCode()), "antistatic/spinnerwheel/AbstractWheel$1"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * With no hook this does nothing, so the plain constructor only assigns this$0. With a hook,
     * the hook first rewrites a two-slot array (slot 0 refers to the array itself, slot 1 holds
     * the wheel). init$1 then runs the constructor it selected, and finally the hook runs the
     * constructor body on this instance.
     */
    private void init$0(AbstractWheel wheel) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = arrayOfObject;
            arrayOfObject[1] = wheel;
            Object[] initArgs = (Object[]) localIncrementalChange._access$dispatch("init$args.([Ljava/lang/Object;Lantistatic/spinnerwheel/AbstractWheel;)Ljava/lang/Object;", arrayOfObject);
            // The wheel is read back from the array because the hook may have replaced it before
            // the body dispatch below.
            wheel = (AbstractWheel)arrayOfObject[1];
            init$1(initArgs, null);
        }

        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("init$body.(Lantistatic/spinnerwheel/AbstractWheel$1;Lantistatic/spinnerwheel/AbstractWheel;)V", new Object[] { this, wheel });
            return;
        }
    }

    /**
     * Runs the constructor chosen by hot-swapped code.
     */
    private void init$1(Object[] args, InstantReloadException e) {
        try {
            String signature = (String) args[0];
            switch (signature.hashCode()) {
                // This signature needs no further work here, so it only breaks out of the switch.
                case 1073732033:
                    break;
                case 2042384407:
                    // The other accepted signature goes back through init$0 with the wheel taken
                    // from args[1].
                    init$0((AbstractWheel) args[1]);
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "antistatic/spinnerwheel/AbstractWheel$1"));
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to the inferred type parameter lets callers write throw rethrow$(t)
        // for any throwable without declaring it; the RuntimeException return type is never
        // actually produced.
        throw (T) thrown;
    }

    /**
     * Each super$ helper calls the superclass method directly, bypassing any override in this
     * class, so access$super can reach the inherited behaviour.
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

    private void super$onChanged() {
        super.onChanged();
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

    private void super$onInvalidated() {
        super.onInvalidated();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
