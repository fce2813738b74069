/*
 * Holds callbacks that must wait for login, keyed by id, in one static instance. Adding a task
 * tries to flush at once. When AccountRequest reports a logged-in user, every held callback is
 * posted to the UI thread in insertion order and the map is emptied.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.model.AccountRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PendingLoginTask {

    //保留插入的任务和ID,,保证唯一性
    private final LinkedHashMap<Integer, Runnable> pendingTasks = new LinkedHashMap<>();
    private static PendingLoginTask sSingleTon = new PendingLoginTask();

    private PendingLoginTask() {
    }

    private void callOnce() {
        if (AccountRequest.isLoggedIn()) {
            Iterator<Map.Entry<Integer, Runnable>> iter = pendingTasks.entrySet().iterator();
            Runnable task = null;
            while (iter.hasNext()) {
                Map.Entry<Integer, Runnable> entry = iter.next();
                task = entry.getValue();
                if (null != task) {
                    ThreadUtility.postOnUiThreadNonReuse(task);
                }
            }

            // Clearing after posting means a second flush posts nothing, and a later removeTask
            // finds no entry for an already posted callback.
            pendingTasks.clear();
        }
    }

    private void remove(int taskId) {
        Runnable task = pendingTasks.get(taskId);
        if (null != task) {
            pendingTasks.remove(taskId);
            // The callback is also removed from the UI-thread queue, in case it was already posted
            // there.
            ThreadUtility.removeRunnableOnUiThread(task);
        }
    }

    public static void addTask(int taskId, Runnable cb) {
        // Reusing an id replaces the earlier callback but keeps its original place in the order.
        sSingleTon.pendingTasks.put(taskId, cb);
        sSingleTon.callOnce();
    }

    public static void removeTask(int taskId) {
        PendingLoginTask.sSingleTon.remove(taskId);
    }

    public static void execOnceNow() {
        sSingleTon.callOnce();
    }

}
