/*
 * A Runnable that asks the enclosing AbstractWheel to invalidate its items layout with the flag
 * false, the same call AbstractWheel$1 makes for onChanged. Like the other classes here, it checks
 * the static $change hook first and hands the call to it when set. access$super, init$0 and init$1
 * give that hook the Object methods and control over construction.
 */
package antistatic.spinnerwheel;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Invalidates the wheel's items layout when run.
 */
public class AbstractWheel$3 implements Runnable {
    /**
     * Volatile and shared by all instances; a non-null value redirects run() and construction to
     * the hook.
     */
    public static volatile IncrementalChange $change;

    /**
     * run() uses this without a null check. The public constructor always sets it, and the hook
     * constructor sets it only for one signature.
     */
    public final AbstractWheel this$0;

    public AbstractWheel$3(AbstractWheel wheel) {
        this$0 = wheel;
        init$0(wheel);
    }

    AbstractWheel$3(Object[] args, InstantReloadException e) {
        // Only the delegating constructor receives the outer wheel.
        this$0 = ((String) args[0]).hashCode() == -7003435 ? (AbstractWheel) args[1] : null;
        init$1(args, e);
    }

    @Override
    public void run() {
        // The hook is read once so the check and the dispatch agree even if it changes
        // concurrently.
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null)
        {
            // When a hook is present, the wheel is not touched here; the hook alone decides what
            // run does.
            localIncrementalChange._access$dispatch("run.()V", new Object[] { this });
            return;
        }
        // The flag is false, the same value AbstractWheel$1 passes on a data change, so running
        // this has the same effect as that notification.
        this$0.invalidateItemsLayout(false);
    }

    /**
     * Lets hot-swapped code call the superclass implementations.
     */
    public static Object access$super(AbstractWheel$3 self, String method, Object... args) {
        try {
            Object result;
            // Each known hash calls one super$ helper, boxing int and boolean results and yielding
            // null for void methods. The wait arguments are accepted as any Number.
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
                    // An unknown hash reports the method string, its hash and this class name in
                    // the exception message.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            method, Integer.valueOf(method.hashCode()), "antistatic/spinnerwheel/AbstractWheel$3"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * With no hook this is a no-op. Otherwise the hook rewrites the two-slot argument array,
     * init$1 runs the selected constructor, and the hook then runs the constructor body with the
     * wheel read back from slot 1.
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
            localIncrementalChange._access$dispatch("init$body.(Lantistatic/spinnerwheel/AbstractWheel$3;Lantistatic/spinnerwheel/AbstractWheel;)V", new Object[] { this, wheel });
            return;
        }
    }

    /**
     * Runs the constructor chosen by hot-swapped code.
     */
    private void init$1(Object[] args, InstantReloadException e) {
        try {
            String signature = (String) args[0];
            // One signature only breaks out; the other re-enters init$0 with the wheel from
            // args[1]. Any other hash throws InstantReloadException, rethrown unchanged by the
            // catch block.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case -7003435:
                    init$0((AbstractWheel) args[1]);
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "antistatic/spinnerwheel/AbstractWheel$3"));
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Throws the given throwable through an unchecked generic cast, so the RuntimeException
        // return type is only there to let callers write throw.
        throw (T) thrown;
    }

    /**
     * These helpers call Object's implementations directly so access$super can reach them.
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
