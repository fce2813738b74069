/*
 * Lets the user pay for or cancel an unpaid order through a modal choice dialog and clears cached
 * order-related data afterwards. doTask blocks on the dialog. Paying opens the payment page for
 * the order and clears the cache at once. Cancelling starts a cancelOrder request whose messages
 * pass through a listener chain that clears the cache when the task completes and then hands the
 * message on.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage_;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.SiteRequest;

public class UnpaidOrderTask {

    /**
     * 处理待支付订单（支付or取消）
     * @return  支付 or 取消
     */
	public static int doTask(final int orderId, final TaskListener onResultListener) {
        // Stays 0 when the dialog closes through neither button, so 0 means no action was taken.
        int result = 0;
        //异步监听任务
        TaskListenerChain tc = new TaskListenerChain(){
            @Override
            public Object onProcessTaskMessage(TaskMessage taskMessage) {
                // 任务完成时删除缓存数据
                if (taskMessage.getMessageType() == 2) {
                    UnpaidOrderTask.clearCache();
                }

                //显示任务结果消息通知
                Object ret = WebTaskListener.sDefault.onProcessTaskMessage(taskMessage);
                if(ret == null)
                    ret = super.onProcessTaskMessage(taskMessage);

                return ret;
            }
        };
        //用户选择（立即支付 or 取消订单）
        BlockSelectorDialog dialog = new BlockSelectorDialog(R.layout.dialog_pay_or_cancel);
        switch (dialog.doModal()){
            case R.id.to_pay_button:            //立即支付
                OrderPayPage payPage = new OrderPayPage_();
                payPage.setOrderId(orderId);
                PageActivity.setPage(payPage, true);
                // Cleared as soon as the payment page opens, before any payment is made.
                clearCache();
                result = R.id.to_pay_button;
                break;
            case R.id.to_cancle_button:         //取消订单
                // onResultListener is attached only for cancelling; the payment branch never calls
                // it.
                if(onResultListener != null)
                    tc.addListener(onResultListener);
                TaskManager.sTheOne.startUiSafeTask(PaymentRequest.class, "cancelOrder", new Object[]{orderId}, tc);
                result = R.id.to_cancle_button;
                break;
        }
        return result;
	}

    /**
     * Clears whole request classes for payments and lessons, but only the named methods for
     * courses and sites, then invalidates the notification loader's local cache.
     */
    public static void clearCache(){
        DataCacheManager.sTheOne.clear(CourseRequest.class, "getLessonsForSaleByCourseId");
        DataCacheManager.sTheOne.clear(PaymentRequest.class);
        DataCacheManager.sTheOne.clear(LessonRequest.class);
        DataCacheManager.sTheOne.clear(SiteRequest.class, "getOwnDefinedSites");
        NotificationLoader.sTheOne.invalidateLocalCache();
    }
}
