/*
 * Pairs one subscriber object with one of its subscriber methods and a priority, and marks the
 * pairing active once it is built. Equality and hashing use the subscriber's identity plus the
 * method, so registering the same method on the same instance twice gives equal subscriptions.
 * Each entry point first reads the static $change. When $change is set, construction, equals and
 * hashCode are forwarded to it by descriptor string, and access$super with the super$ helpers lets
 * that forwarded code reach Object's own methods.
 */
package de.greenrobot.event;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class Subscription {
    /**
     * Read at the start of each call; null means the plain bodies below run. Being volatile, a
     * value stored by one thread is seen by calls on other threads.
     */
    public static volatile IncrementalChange $change;
    public Object subscriber;
    public SubscriberMethod subscriberMethod;
    /**
     * Set to true by init. Being volatile, a write on one thread is visible to readers on other
     * threads without locking.
     */
    public volatile boolean active;
    public int priority;

    public Subscription(Object subscriber, SubscriberMethod subscriberMethod, int priority) {
        init(subscriber, subscriberMethod, priority);
    }

    /**
     * Reached only through redirect; the exception parameter is never read and serves only to tell
     * this constructor apart from the public one.
     */
    Subscription(Object[] os, InstantReloadException e) {
        redirect(os);
    }

    /**
     * With no $change, copies the three arguments into fields and sets active. Otherwise $change
     * may rewrite the arguments in the array, which are read back from slots 1 to 3, and the
     * forwarded body replaces the field assignments.
     */
    private void init(Object subscriber, SubscriberMethod subscriberMethod, int priority) {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] os = new Object[4];
            os[0] = os;
            os[1] = subscriber;
            os[2] = subscriberMethod;
            os[3] = new Integer(priority);
            Object[] os1 = (Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/Object;Lde/greenrobot/event/SubscriberMethod;I)Ljava/lang/Object;",
                    os);
            subscriber = os[1];
            subscriberMethod = (SubscriberMethod) os[2];
            priority = ((Number) os[3]).intValue();
            redirect(os1);
        }
        if (change != null) {
            change._access$dispatch("init$body.(Lde/greenrobot/event/Subscription;Ljava/lang/Object;Lde/greenrobot/event/SubscriberMethod;I)V",
                    this, subscriber, subscriberMethod, new Integer(priority));
        } else {
            this.subscriber = subscriber;
            this.subscriberMethod = subscriberMethod;
            this.priority = priority;
            this.active = true;
        }
    }

    // Runs the constructor chosen by the reloaded class, identified by the hash of its descriptor.
    private void redirect(Object[] os) {
        try {
            String s = (String) os[0];
            // A string matching neither case raises InstantReloadException, which rethrow$ passes
            // on unchanged. One case does nothing and leaves every field at its default.
            switch (s.hashCode()) {
                case -1968665286:
                    break;
                case 1932298173:
                    init(os[1], (SubscriberMethod) os[2], ((Number) os[3]).intValue());
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            s, Integer.valueOf(s.hashCode()), "de/greenrobot/event/Subscription"));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public boolean equals(Object other) {
        IncrementalChange change = $change;
        if (change != null) {
            return (Boolean) change._access$dispatch("equals.(Ljava/lang/Object;)Z", this, other);
        }
        // This also covers null, because instanceof is false for null.
        if (!(other instanceof Subscription)) {
            return false;
        }
        Subscription otherSubscription = (Subscription) other;
        // The subscriber is compared by reference, so two distinct subscriber objects that are
        // equal by their own equals still form separate subscriptions.
        return this.subscriber == otherSubscription.subscriber && this.subscriberMethod.equals(otherSubscription.subscriberMethod);
    }

    @Override
    public int hashCode() {
        IncrementalChange change = $change;
        // Adds the subscriber's hash to the method string's hash; int addition wraps on overflow,
        // which does not matter for a hash.
        return change != null ? ((Number) change._access$dispatch("hashCode.()I", this)).intValue() : this.subscriber.hashCode() + this.subscriberMethod.methodString.hashCode();
    }

    /**
     * Calls the Object method selected by s on the given instance. Int and boolean results are
     * boxed, void calls return null, and wait arguments arrive boxed as Number in os.
     */
    public static Object access$super(Subscription subscription, String s, Object... os) {
        try {
            Object o;
            switch (s.hashCode()) {
                case -2128160755:
                    o = subscription.super$toString();
                    break;
                case -1600833221:
                    subscription.super$wait(((Number) os[0]).longValue(), ((Number) os[1]).intValue());
                    o = null;
                    break;
                case -1554832987:
                    subscription.super$finalize();
                    o = null;
                    break;
                case -1166127280:
                    subscription.super$notify();
                    o = null;
                    break;
                case -1021472056:
                    subscription.super$wait(((Number) os[0]).longValue());
                    o = null;
                    break;
                case -712101345:
                    subscription.super$notifyAll();
                    o = null;
                    break;
                case 201261558:
                    o = subscription.super$getClass();
                    break;
                case 244142972:
                    subscription.super$wait();
                    o = null;
                    break;
                case 1403628309: {
                    int hashCode = subscription.super$hashCode();
                    o = new Integer(hashCode);
                    break;
                }
                case 1814730534: {
                    boolean equals = subscription.super$equals(os[0]);
                    o = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    o = subscription.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            s, Integer.valueOf(s.hashCode()), "de/greenrobot/event/Subscription"));
            }
            return o;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, because the cast to T is
     * unchecked. The RuntimeException return type lets callers write throw rethrow$(...), but the
     * method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A super call can only be made from inside the class, so each super$ helper just passes its
     * call on to Object's version.
     */
    private String super$toString() {
        return super.toString();
    }

    private void super$wait(long p0, int p1) throws InterruptedException {
        super.wait(p0, p1);
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$notify() {
        super.notify();
    }

    private void super$wait(long p0) throws InterruptedException {
        super.wait(p0);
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

    private boolean super$equals(Object p0) {
        return super.equals(p0);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
