/*
 * Drives lesson cancellation through modal dialogs. Teachers confirm in a dialog and are sent to a
 * CancelLessonReasonPage that carries the lesson id and the caller's listener. Buyers go through
 * doTask, which first asks LessonRequest.getJoinLessonRefundCharge for the penalty. It then opens
 * either the day-based fee dialog or the joined-lesson penalty dialog. Confirming either one sends
 * LessonRequest.cancelLesson, clears the course, lesson and payment caches on a type-2 reply, and
 * passes the reply on to the caller's listener.
 */
package com.evlanix.valtevo.task;

import android.content.Context;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.CancelLessonReasonPage;
import com.evlanix.valtevo.gui.page.personalcenter.CancelLessonReasonPage_;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.view.CancelLessonConfirmDialog;
import com.evlanix.valtevo.view.CancelLessonDialog;
import com.evlanix.net.JSONResultObject;

import java.util.Calendar;

import org.json.JSONObject;

public class CancelLessonTask {
        public static void doTaskAsTeacher(Context context, SubOrderInfo info, TaskListener l)
        {
            // The current activity must be a PageActivity, or this cast throws.
            CancelLessonDialog dlg = new CancelLessonDialog((PageActivity) Application.getCurrentActivity(), R.layout.dialog_lesson_info);
            dlg.setInfo(info.toLesonBlock());
            int viewId = dlg.doModal();
            // Only the cancel button on the lesson info dialog leads on; any other result ends the
            // flow here.
            if (viewId == R.id.to_cancle_button) {
                BlockSelectorDialog cdlg = new BlockSelectorDialog(R.layout.dialog_cancel_lesson_by_teacher);
                viewId = cdlg.doModal();

                if (viewId == R.id.confirm_button) {
                    // context is only tested for null; the reason page opens through
                    // PageActivity.setPage, not through context.
                    if(context!=null)
                    {
                        CancelLessonReasonPage page = new CancelLessonReasonPage_();
                        page.setLessonId(info.getCourseLessonId());
                        page.setFeedbackTaskListener(l);
                        PageActivity.setPage(page, true);
                    }
                }
            }
        }

    /**
     * Skips the lesson info dialog and goes straight to the teacher confirm dialog.
     */
    public static void doTaskAsTeacher(Context context, LessonBlock lb, TaskListener l)
    {
        BlockSelectorDialog cdlg = new BlockSelectorDialog(R.layout.dialog_cancel_lesson_by_teacher);
        int viewId = cdlg.doModal();

        if (viewId == R.id.confirm_button) {
            if(context!=null)
            {
                CancelLessonReasonPage page = new CancelLessonReasonPage_();
                page.setLessonId(lb.getLessonId());
                page.setFeedbackTaskListener(l);
                PageActivity.setPage(page, true);
            }
        }
    }

	public static void doTask(final LessonBlock lb, final TaskListener l)
	{
        TaskListenerChain chain = new TaskListenerChain();
        chain.addListener(WebTaskListener.sDefault);
        chain.addListener(new TaskListener() {
            @Override
            public Object onProcessTaskMessage(TaskMessage message) {
                if(message.getMessageType()==2) {
                    JSONObject json = (JSONObject) message.getMessage();

                    if (json != null) {
                        Double min = JSONResultObject.getDoubleRecursive(json, "min", 0.0);
                        Double max = JSONResultObject.getDoubleRecursive(json, "max", 0.0);
                        // max is the joined-lesson penalty. Below 0.01, which includes a missing
                        // value read as 0.0, the normal fee dialog is used; a max of 5.5 opens the
                        // joined dialog showing 5.5.
                        if (max < 0.01) {
                            doCalcelNormalLessonAsBuyer(lb
                                    , l
                            );
                        } else {
                            doCalcelJoinedLessonAsBuyer(lb
                                    , l
                                    , max);
                        }
                    } else {
                        // A type-2 message with no JSON body shows this toast and opens no dialog.
                        T.showLong("Failed to cancel, please try again later!");
                    }
                }
                return null;
            }
        });
        TaskManager.sTheOne.startUiSafeTask(LessonRequest.class, "getJoinLessonRefundCharge", new Object[] { lb.getLessonId() }, chain);

	}

	
	protected static void doCalcelNormalLessonAsBuyer(LessonBlock lb, TaskListener l) {
		CancelLessonConfirmDialog cdlg = new CancelLessonConfirmDialog(R.layout.dialog_cancel_lesson);
		//pick the cancel fee by how many days remain before the lesson starts
        Calendar now = Calendar.getInstance();
        int i = 0;
        // Each pass moves now one more day ahead, and the first deadline that the start time does
        // not pass picks the fee. For a lesson 30 hours away, the start is after now+24h at i = 0
        // but not after now+48h at i = 1, which gives cancel_fee_1.
        for (i = 0; i < 3; i++) {
            now.add(Calendar.DAY_OF_YEAR, 1);
            if (lb.getStartTime().compareTo(now) > 0) {
                continue;
            } else {
                switch(i){
                    case 0:
                        cdlg.setCancelFeeStrId( R.string.cancel_fee_0);
                        break;
                    case 1:
                        cdlg.setCancelFeeStrId( R.string.cancel_fee_1);
                            break;
                    case 2:
                        cdlg.setCancelFeeStrId( R.string.cancel_fee_2);
                            break;
                }
                break;
            }
        }
        // i reaches 3 only when the loop never broke, which means the start is more than three
        // days away.
        if (i == 3) {
            cdlg.setCancelFeeStrId( R.string.cancel_fee_3);
        }
		if (cdlg.doModal() == R.id.confirm_button) {
			// This chain subclass handles messages itself rather than holding the default web
			// listener as a member.
			TaskListenerChain tc = new TaskListenerChain() {
				@Override
				public Object onProcessTaskMessage(TaskMessage message) {
					if(message.getMessageType() == 2) {
						// Drops cached data for the three request classes on a type-2 reply, so it
						// is not reused after the cancellation.
						DataCacheManager.sTheOne.clear(CourseRequest.class);
                        DataCacheManager.sTheOne.clear(LessonRequest.class);
                        DataCacheManager.sTheOne.clear(PaymentRequest.class);
					}
					
					// The default web listener runs first; only when it returns null do the
					// chain's own listeners, such as l, see the message.
					Object ret = WebTaskListener.sDefault.onProcessTaskMessage(message);
					
					if(ret == null) {
						ret = super.onProcessTaskMessage(message);
					}
					
					return ret;
				}
			};
			
			// With a null l, only the cache clearing and the default handling happen.
			if(l != null) {
				tc.addListener(l);
			}
			
			TaskManager.sTheOne.startUiSafeTask(LessonRequest.class, "cancelLesson", new Object[] { lb.getLessonId() }, tc);
		}
	}
	

	protected static void doCalcelJoinedLessonAsBuyer(LessonBlock lb, final TaskListener l, Double penalty) {
        // Needs a current activity to read the format string; the penalty Double is its only
        // format argument.
        String penaltyFormatString = Application.getCurrentActivity().getString( R.string.cancel_joined_class_tips_format);
		CancelLessonConfirmDialog cdlg = new CancelLessonConfirmDialog(R.layout.dialog_cancel_joined_lesson);
		cdlg.setCancelFeeStr(String.format(penaltyFormatString, penalty));

		if (cdlg.doModal() == R.id.confirm_button) {
			TaskListenerChain tc = new TaskListenerChain() {
				@Override
				public Object onProcessTaskMessage(TaskMessage message) {
					if(message.getMessageType() == 2) {
                        DataCacheManager.sTheOne.clear(CourseRequest.class);
                        DataCacheManager.sTheOne.clear(LessonRequest.class);
                        DataCacheManager.sTheOne.clear(PaymentRequest.class);
					}
					
					Object ret = WebTaskListener.sDefault.onProcessTaskMessage(message);
					
					if(ret == null) {
						ret = super.onProcessTaskMessage(message);
					}
					
					return ret;
				}
				
			};
			
			if(l != null) {
				tc.addListener(l);
			}
			
			TaskManager.sTheOne.startUiSafeTask(LessonRequest.class, "cancelLesson", new Object[] { lb.getLessonId() }, tc);
		}
	}
}
