/*
 * Runs event subscribers on an executor thread instead of the posting thread. A caller hands a
 * subscription and event to enqueue, which wraps them in a pending post, adds it to this poster's
 * own queue and submits the poster to the bus's executor. Each run then takes one post from the
 * queue and asks the bus to invoke the subscriber. When the static $change hook is set, each
 * method and the constructor pass their arguments to it and skip their own body.
 */
package de.greenrobot.event;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class AsyncPoster implements Runnable {
    /**
     * When non-null, each method and the constructor send their work to this object through
     * _access$dispatch and do not run their own body; volatile so a hook set on one thread is seen
     * by the others.
     */
    public static volatile IncrementalChange $change;
    private EventBus eventBus;
    private PendingPostQueue queue;

    public AsyncPoster(EventBus eventBus) {
        // $change is read once into a local so both checks below see the same hook. Slot 0 of the
        // args array holds the array itself and slot 1 the bus; slot 1 is read back afterwards, so
        // the dispatcher may replace the bus passed to init$body.
        IncrementalChange change = $change;
        if (change != null) {
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = eventBus;
            change._access$dispatch("init$args.([Ljava/lang/Object;Lde/greenrobot/event/EventBus;)Ljava/lang/Object;", args);
            eventBus = (EventBus) args[1];
        }
        if (change != null) {
            change._access$dispatch("init$body.(Lde/greenrobot/event/AsyncPoster;Lde/greenrobot/event/EventBus;)V", new Object[]{this, eventBus});
        } else {
            this.eventBus = eventBus;
            // Each poster gets its own queue, shared between the enqueuing thread and the executor
            // threads that call run.
            this.queue = new PendingPostQueue();
        }
    }

    public void enqueue(Subscription subscription, Object event) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("enqueue.(Lde/greenrobot/event/Subscription;Ljava/lang/Object;)V", new Object[]{this, subscription, event});
        } else {
            PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
            // The post is queued before the executor is asked to run, so the run it starts finds
            // work; each enqueue adds one post and one execute request, which keeps posts and runs
            // paired one to one.
            queue.enqueue(pendingPost);
            eventBus.getExecutorService().execute(this);
        }
    }

    @Override
    public void run() {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("run.()V", new Object[]{this});
        } else {
            // Each run takes a single post rather than draining the queue, and it may not be the
            // post added by the enqueue call that scheduled it.
            PendingPost pendingPost = queue.poll();
            if (pendingPost == null) {
                // An empty queue means more runs than posts, which breaks the one-to-one pairing.
                throw new IllegalStateException("No pending post available");
            }
            eventBus.invokeSubscriber(pendingPost);
        }
    }

    // Lets hot-swapped code reach the superclass implementations by signature hash.
    public static Object access$super(AsyncPoster poster, String methodName, Object... args) {
        try {
            Object result;
            // The switch matches methodName.hashCode() against fixed values; each case calls the
            // matching super$ helper, boxes primitive results and returns null for void ones.
            switch (methodName.hashCode()) {
                case -2128160755:
                    result = poster.super$toString();
                    break;
                case -1600833221:
                    // Arguments are unboxed through Number, so any numeric box is accepted.
                    poster.super$wait(((Number) args[0]).longValue(), ((Number) args[1]).intValue());
                    result = null;
                    break;
                case -1554832987:
                    poster.super$finalize();
                    result = null;
                    break;
                case -1166127280:
                    poster.super$notify();
                    result = null;
                    break;
                case -1021472056:
                    poster.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case -712101345:
                    poster.super$notifyAll();
                    result = null;
                    break;
                case 201261558:
                    result = poster.super$getClass();
                    break;
                case 244142972:
                    poster.super$wait();
                    result = null;
                    break;
                case 1403628309: {
                    int hashCode = poster.super$hashCode();
                    result = new Integer(hashCode);
                    break;
                }
                case 1814730534: {
                    boolean equals = poster.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = poster.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()), "de/greenrobot/event/AsyncPoster"));
            }
            return result;
        } catch (Throwable undeclared$) {
            // Checked exceptions from the helpers, such as InterruptedException or
            // CloneNotSupportedException, leave this method unchanged and unwrapped.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type lets callers write throw rethrow$(...) so the statement
        // ends that path.
        throw (T) thrown;
    }

    /**
     * Each super$ helper calls Object's version directly, skipping any override in this class;
     * they are reached only through access$super.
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
