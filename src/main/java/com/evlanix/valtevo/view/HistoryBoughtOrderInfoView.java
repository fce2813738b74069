/*
 * Buyer-side order row that reuses the layout and behaviour of HistorySoldOrderInfoView. It
 * overrides how the status text, colour and order-again control are chosen, and supplies a
 * HistoryBoughtOrderTaskOperator. It reports the seller's id as the figure user and the teacher's
 * name as the shown name, and does no time-lapse setup. The status mapping reads the inherited
 * subOrderInfo, viewOrderAgain and colour fields, so those must be set before it runs.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.HistoryBoughtOrderTaskOperator;
import com.evlanix.valtevo.model.HistoryOrderTaskOperator;
import com.evlanix.valtevo.model.beans.SubOrderInfo;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_history_oder_info)
public class HistoryBoughtOrderInfoView extends HistorySoldOrderInfoView {

    public HistoryBoughtOrderInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HistoryBoughtOrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryBoughtOrderInfoView(Context context) {
        super(context);
    }

    @Override
    protected void fillStatusInfo2TextView(TextView statusTextView) {
        if (statusTextView != null) {
            int statusDesc = 0;
            boolean showOrderAgain = false;
            // Blue is the default, so cases that set only the text, such as S_UNPAID or S_PAID,
            // show blue.
            int textColor = blueColor;
            switch (subOrderInfo.getStatus()) {
                case SubOrderInfo.S_UNPAID:
                    statusDesc = R.string.teacher_wait_to_pay;
                    break;
                case SubOrderInfo.S_PAID:
                    statusDesc = R.string.student_wait_to_take;
                    break;
                case SubOrderInfo.S_CONFIRMED:

                    // 买家确认上课完成
                    textColor = normalTextColor;
                    statusDesc = R.string.student_confirmed;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_CANCELED_NO_PENALTY:

                    // 买家取消
                    statusDesc = R.string.student_lesson_canceled_by_me;
                    textColor = normalTextColor;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_CANCELED_WITH_PENALTY:

                    // 买家取消，有罚金
                    statusDesc = R.string.student_lesson_canceled_by_me_with_penalty;
                    textColor = normalTextColor;
                    showOrderAgain = true;
                    break;
                // Keeps the default blue colour, like the other in-progress refund states.
                case SubOrderInfo.S_REFUNDING_NO_FALT:

                    // 买家申请退款
                    statusDesc = R.string.student_refunding;
                    break;
                case SubOrderInfo.S_REFUNDING_WITH_FALT:

                    // 买家申请退款
                    textColor = blueColor;
                    statusDesc = R.string.student_refunding_with_fault;
                    break;
                case SubOrderInfo.S_REFUNDING_PENDING:

                    // 买家等待卖家确认退款
                    textColor = blueColor;
                    statusDesc = R.string.student_refunding_pending;
                    break;
                case SubOrderInfo.S_REFUNDED_WITH_FALT:

                    // 买家有责取消，并已退款
                    textColor = normalTextColor;
                    statusDesc = R.string.student_refunded_with_fault;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_REFUNDED_NO_FALT:

                    // 买家无责取消，并已退款
                    textColor = normalTextColor;
                    statusDesc = R.string.student_refunded_no_fault;
                    showOrderAgain = true;
                    break;
                // The three seller-cancel states share one red message and never offer ordering
                // again.
                case SubOrderInfo.S_CANCELED_BY_TEACHER:
                case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID:
                case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT:

                    // 卖家取消
                    textColor = redColor;
                    statusDesc = R.string.student_lesson_canceled_by_seller;
                    break;
                // The two confirmed seller-cancel states differ only in their message; both use
                // the normal colour and offer ordering again.
                case SubOrderInfo.S_CONFIRMED_CANCEL_WITH_FALT:
                    textColor = normalTextColor;
                    statusDesc = R.string.student_confirmed_lesson_canceled_by_seller_with_fault;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_CONFRIMED_CANCEL_NO_FALT:
                    textColor = normalTextColor;
                    statusDesc = R.string.student_confirmed_lesson_canceled_by_seller;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_CONFIRMED_REFUND_WITH_FALT:

                    // 有责取消，并已退款
                    textColor = normalTextColor;
                    statusDesc = R.string.student_confirmed_refunded_with_fault;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_CONFIRMED_REFUND_NO_FALT:

                    // 无责取消，并已退款
                    textColor = normalTextColor;
                    statusDesc = R.string.student_confirmed_refunded_no_fault;
                    showOrderAgain = true;
                    break;
                // A refused refund uses the normal colour but, unlike the neighbouring settled
                // states, keeps the order-again control hidden.
                case SubOrderInfo.S_CONFIRMED_NO_REFUND:

                    // 拒绝退款
                    textColor = normalTextColor;
                    statusDesc = R.string.student_refunding_denied;
                    break;
                case SubOrderInfo.S_CANCELED_BY_CREATOR:
                    textColor = normalTextColor;
                    statusDesc = R.string.student_canceled_by_creator;
                    showOrderAgain = true;
                    break;
                case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID:
                    textColor = normalTextColor;
                    statusDesc = R.string.student_canceled_by_creator;
                    showOrderAgain = true;
                    break;
                // Of the three creator-cancel states that share this text, only the conflict
                // variant keeps ordering again hidden.
                case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID_CONFLICT:
                    textColor = normalTextColor;
                    statusDesc = R.string.student_canceled_by_creator;
                    break;
                case SubOrderInfo.S_WAIT_TO_CONFIRM:
                    textColor = blueColor;
                    statusDesc = R.string.student_wait_to_confirm;
                    break;
                case SubOrderInfo.S_WAIT_TO_PAY:
                    textColor = blueColor;
                    statusDesc = R.string.student_wait_to_pay;
                    break;
            }
            // The colour is always applied, even when the text is then cleared.
            statusTextView.setTextColor(textColor);
            // 0 means no case matched, so the text is cleared instead of passing 0 as a resource
            // id.
            if (statusDesc == 0) {
                statusTextView.setText("");
            } else {
                statusTextView.setText(statusDesc);
            }

            if (showOrderAgain) {
                viewOrderAgain.setVisibility(VISIBLE);
            } else {
                viewOrderAgain.setVisibility(GONE);
            }
        }
    }

    @Override
    protected HistoryOrderTaskOperator createHistoryOrderTaskOperator() {
        // Gives the buyer-side task operator the context and the sub-order current at the time it
        // is created.
        return new HistoryBoughtOrderTaskOperator(getContext(), getSubOrderInfo());
    }

    @Background
    @Override
    protected void setupTimeLapseView() {

    }

    @Override
    protected int getFigureUserId() {
        // 0 when no sub-order is set, otherwise the seller's id.
        return subOrderInfo == null ? 0 : subOrderInfo.getSellerId();
    }

    @Override
    protected String getShownName() {
        // Empty string when no sub-order is set, otherwise the teacher's name.
        return subOrderInfo == null ? "" : subOrderInfo.getTeacherName();
    }

}
