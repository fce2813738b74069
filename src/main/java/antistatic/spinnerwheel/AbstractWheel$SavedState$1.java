/*
 * A Parcelable.Creator that rebuilds AbstractWheel.SavedState objects from a Parcel.
 * createFromParcel hands the parcel to the SavedState constructor that reads it, and newArray
 * allocates a typed array of the requested size. Each call first checks the static $change hook
 * and returns whatever the hook returns when one is set. The class holds no instance state, and
 * its constructor needs no arguments.
 */
package antistatic.spinnerwheel;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class AbstractWheel$SavedState$1 implements Parcelable.Creator<AbstractWheel.SavedState> {
    /**
     * Volatile and shared by all instances; while non-null, both creator methods and construction
     * are delegated to it.
     */
    public static volatile IncrementalChange $change;

    public AbstractWheel$SavedState$1() {
        init$0();
    }

    AbstractWheel$SavedState$1(Object[] args, InstantReloadException e) {
        init$1(args, e);
    }

    @Override
    public AbstractWheel.SavedState createFromParcel(Parcel in) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            // The hook's result is cast to SavedState, so a hook returning another type fails here
            // with ClassCastException.
            return (AbstractWheel.SavedState)localIncrementalChange._access$dispatch("createFromParcel.(Landroid/os/Parcel;)Lantistatic/spinnerwheel/AbstractWheel$SavedState;", new Object[] { this, in });
        }
        // Reading is left entirely to the SavedState(Parcel) constructor, so any field added to
        // SavedState must be read there, not here.
        return new AbstractWheel.SavedState(in);
    }

    @Override
    public AbstractWheel.SavedState[] newArray(int size) {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            // The size is boxed because the hook takes an Object array, and its result is cast to
            // the typed array.
            return (AbstractWheel.SavedState[])localIncrementalChange._access$dispatch("newArray.(I)[Lantistatic/spinnerwheel/AbstractWheel$SavedState;", new Object[] { this, new Integer(size) });
        }
        // Every slot starts as null. A size of 0 gives an empty array, and a negative size throws
        // NegativeArraySizeException.
        return new AbstractWheel.SavedState[size];
    }

    /**
     * Lets hot-swapped code call the superclass implementations.
     */
    public static Object access$super(AbstractWheel$SavedState$1 self, String method, Object... args) {
        // Only Object's methods have cases, because the class just implements an interface.
        // Primitive results are boxed and void calls yield null.
        try {
            Object result;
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
                            method, Integer.valueOf(method.hashCode()), "antistatic/spinnerwheel/AbstractWheel$SavedState$1"));
            }
            return result;
        } catch (Throwable throwable) {
            // Checked exceptions from wait, finalize or clone pass through unwrapped.
            throw rethrow$(throwable);
        }
    }

    /**
     * No outer object is captured, so the argument array holds only a self reference in slot 0
     * before the hook rewrites it. With no hook the method does nothing.
     */
    private void init$0() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = arrayOfObject;
            // The hook's rewritten array goes straight to init$1, which runs the constructor it
            // names before the body dispatch below.
            init$1((Object[]) localIncrementalChange._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", arrayOfObject), null);
        }

        if (localIncrementalChange != null)
        {
            localIncrementalChange._access$dispatch("init$body.(Lantistatic/spinnerwheel/AbstractWheel$SavedState$1;)V", new Object[] { this });
            return;
        }
    }

    /**
     * Runs the constructor chosen by hot-swapped code.
     */
    private void init$1(Object[] args, InstantReloadException e) {
        try {
            String signature = (String) args[0];
            // One signature only breaks out, and the other re-enters init$0 with no arguments. Any
            // other hash throws InstantReloadException naming the string and this class.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case 1741183511:
                    init$0();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "antistatic/spinnerwheel/AbstractWheel$SavedState$1"));
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked generic cast lets any throwable escape without a throws clause; the method
        // never returns.
        throw (T) thrown;
    }

    /**
     * The super$ helpers call Object's versions directly so that access$super can reach them.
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
