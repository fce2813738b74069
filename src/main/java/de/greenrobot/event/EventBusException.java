/*
 * Defines the unchecked exception type of the event bus, built from a message, a cause, or both.
 * Each constructor first passes its arguments to RuntimeException, then, if the static $change
 * hook is set, hands them to it in two dispatch steps. A static access$super switch lets the hook
 * reach Object and Throwable methods through private super$ helpers, and rethrows any checked
 * exception they raise without wrapping it.
 */
package de.greenrobot.event;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class EventBusException extends RuntimeException {
    /**
     * When non-null, each constructor passes its arguments to this object after the superclass
     * call; volatile so a hook set on one thread is seen by others.
     */
    public static volatile IncrementalChange $change;
    /**
     * Java serialization compares this value between a stream and the class; changing it makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -2912559384646531479L;

    public EventBusException(String detailMessage) {
        // Java requires the superclass call first, so the message is stored before the hook is
        // checked; a message swapped in through init$args reaches only init$body, not the stored
        // message.
        super(detailMessage);
        IncrementalChange change = $change;
        if (change != null) {
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = detailMessage;
            change._access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;", args);
            detailMessage = (String) args[1];
        }
        // Without a hook nothing is left to do, since RuntimeException already holds the message.
        if (change != null) {
            change._access$dispatch("init$body.(Lde/greenrobot/event/EventBusException;Ljava/lang/String;)V", new Object[]{this, detailMessage});
        }
    }

    public EventBusException(Throwable throwable) {
        // RuntimeException derives the message from the cause: for a non-null cause it is
        // cause.toString(), and for a null cause it stays null.
        super(throwable);
        IncrementalChange change = $change;
        // Same two-step hook as the message constructor, with slot 1 carrying the cause.
        if (change != null) {
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = throwable;
            change._access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/Throwable;)Ljava/lang/Object;", args);
            throwable = (Throwable) args[1];
        }
        if (change != null) {
            change._access$dispatch("init$body.(Lde/greenrobot/event/EventBusException;Ljava/lang/Throwable;)V", new Object[]{this, throwable});
        }
    }

    public EventBusException(String detailMessage, Throwable throwable) {
        // Message and cause are stored exactly as given; the message is not derived from the cause
        // here.
        super(detailMessage, throwable);
        IncrementalChange change = $change;
        if (change != null) {
            // Three slots: the array itself, then the message and the cause, both read back after
            // init$args.
            Object[] args = new Object[3];
            args[0] = args;
            args[1] = detailMessage;
            args[2] = throwable;
            change._access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Throwable;)Ljava/lang/Object;", args);
            detailMessage = (String) args[1];
            throwable = (Throwable) args[2];
        }
        if (change != null) {
            change._access$dispatch("init$body.(Lde/greenrobot/event/EventBusException;Ljava/lang/String;Ljava/lang/Throwable;)V", new Object[]{this, detailMessage, throwable});
        }
    }

    // Lets hot-swapped code reach the superclass implementations by signature hash.
    public static Object access$super(EventBusException exception, String methodName, Object... args) {
        try {
            Object result;
            // The switch covers Object and Throwable methods; each case calls the matching super$
            // helper and returns null for void methods.
            switch (methodName.hashCode()) {
                case -2128160755:
                    result = exception.super$toString();
                    break;
                case -1600833221:
                    exception.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    exception.super$finalize();
                    result = null;
                    break;
                case -1166127280:
                    exception.super$notify();
                    result = null;
                    break;
                case -1021472056:
                    exception.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -947073615:
                    exception.super$printStackTrace();
                    result = null;
                    break;
                case -926732344:
                    result = exception.super$getMessage();
                    break;
                case -900819737:
                    // Arguments are cast to the expected type; a wrong type raises
                    // ClassCastException, which the catch below rethrows.
                    exception.super$setStackTrace((StackTraceElement[]) args[0]);
                    result = null;
                    break;
                case -796114471:
                    // Throwable.addSuppressed throws NullPointerException for null and
                    // IllegalArgumentException when passed this exception itself.
                    exception.super$addSuppressed((Throwable) args[0]);
                    result = null;
                    break;
                case -712101345:
                    exception.super$notifyAll();
                    result = null;
                    break;
                case -600859878:
                    // initCause returns this exception; it throws IllegalStateException once a
                    // cause is set, and the two constructors taking a Throwable set one even when
                    // it is null, so only a message-only instance accepts it, and only once.
                    result = exception.super$initCause((Throwable) args[0]);
                    break;
                case -192100763:
                    result = exception.super$getSuppressed();
                    break;
                case -98975329:
                    result = exception.super$getCause();
                    break;
                case 201261558:
                    result = exception.super$getClass();
                    break;
                case 244142972:
                    exception.super$wait();
                    result = null;
                    break;
                case 485227564:
                    exception.super$printStackTrace((PrintWriter) args[0]);
                    result = null;
                    break;
                case 1083380861:
                    result = exception.super$getStackTrace();
                    break;
                case 1403628309: {
                    int hashCode = exception.super$hashCode();
                    // Primitive results are boxed because the switch returns Object.
                    result = new Integer(hashCode);
                    break;
                }
                case 1405970615:
                    result = exception.super$getLocalizedMessage();
                    break;
                case 1575049727:
                    exception.super$printStackTrace((PrintStream) args[0]);
                    result = null;
                    break;
                case 1814730534: {
                    boolean equals = exception.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 1821098161:
                    // fillInStackTrace replaces the recorded trace with the current call point and
                    // returns this exception.
                    result = exception.super$fillInStackTrace();
                    break;
                case 2025021518:
                    result = exception.super$clone();
                    break;
                default:
                    // An unmatched hash raises InstantReloadException naming the method, its hash
                    // and this class.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()), "de/greenrobot/event/EventBusException"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // Checked exceptions from the helpers, such as CloneNotSupportedException or the
            // Throwable from finalize, propagate unwrapped.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The erased cast lets any throwable leave without a throws clause; the return type lets
        // callers write throw rethrow$(...) so that path ends.
        throw (T) thrown;
    }

    /**
     * Each super$ helper calls RuntimeException's inherited version directly, skipping any
     * override here; they are reached only through access$super.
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

    /**
     * Writes the trace to System.err; the two overloads below write to a given writer or stream.
     */
    private void super$printStackTrace() {
        super.printStackTrace();
    }

    /**
     * Returns the stored message, which for the cause-only constructor is the one derived from the
     * cause.
     */
    private String super$getMessage() {
        return super.getMessage();
    }

    private void super$setStackTrace(StackTraceElement[] stackTrace) {
        super.setStackTrace(stackTrace);
    }

    private void super$addSuppressed(Throwable suppressed) {
        super.addSuppressed(suppressed);
    }

    private void super$notifyAll() {
        super.notifyAll();
    }

    private Throwable super$initCause(Throwable cause) {
        return super.initCause(cause);
    }

    private Throwable[] super$getSuppressed() {
        return super.getSuppressed();
    }

    private Throwable super$getCause() {
        return super.getCause();
    }

    private Class super$getClass() {
        return super.getClass();
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private void super$printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
    }

    private StackTraceElement[] super$getStackTrace() {
        return super.getStackTrace();
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    private String super$getLocalizedMessage() {
        return super.getLocalizedMessage();
    }

    private void super$printStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Throwable super$fillInStackTrace() {
        return super.fillInStackTrace();
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
