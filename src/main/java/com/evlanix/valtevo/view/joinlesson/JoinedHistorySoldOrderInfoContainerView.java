/*
 * Shows one sold joined order in the order history: the course name, the total price, and a list
 * of per-order rows in a LinearLayout. Data arrives through setJoinedSubOrderInfoWrapper, which
 * calls updateContent at once. updateContent also runs after view binding, so whichever of the two
 * comes last draws the screen. Each refresh first calls the base class's resetOrderTaskOperator,
 * with createHistoryOrderTaskOperator supplying an operator for the current wrapper, and then
 * rebuilds every child row from scratch.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.HistoryOrderTaskOperator;
import com.evlanix.valtevo.model.JoinedHistorySoldOrderTaskOperator;
import com.evlanix.valtevo.model.beans.JoinedSubOrderInfoWrapper;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.view.BaseHistoryOrderInfoView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_history_joined_oder_info_container)
public class JoinedHistorySoldOrderInfoContainerView extends
        BaseHistoryOrderInfoView {

    @ViewById
    TextView lessonNameTextView;

    @ViewById
    TextView priceTextView;

    @ViewById
    LinearLayout container;

    /**
     * Stays null until the setter is called, and nothing is drawn while it is null.
     */
    JoinedSubOrderInfoWrapper joinedSubOrderInfoWrapper;

    public JoinedHistorySoldOrderInfoContainerView(Context context) {
        super(context);
    }

    public JoinedHistorySoldOrderInfoContainerView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public JoinedHistorySoldOrderInfoContainerView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void updateContent() {
        // Needs both bound views, tested through lessonNameTextView, and data; if the setter runs
        // before inflation it only stores the wrapper, and the binding callback draws it later.
        if (lessonNameTextView != null && joinedSubOrderInfoWrapper != null) {
            resetOrderTaskOperator();
            setupLessonName();
            setupTotalPrice();
            setupJoinedSubOrderInfoViews();
        }
    }

    @Override
    protected HistoryOrderTaskOperator createHistoryOrderTaskOperator() {
        return new JoinedHistorySoldOrderTaskOperator(getContext(),
                joinedSubOrderInfoWrapper);
    }

    private void setupLessonName() {
        if (lessonNameTextView != null && joinedSubOrderInfoWrapper != null) {
            lessonNameTextView.setText(joinedSubOrderInfoWrapper
                    .getCourseName());
        }
    }

    private void setupTotalPrice() {
        if (priceTextView != null) {
            // String concatenation turns the total into text before setText receives it.
            priceTextView.setText(joinedSubOrderInfoWrapper.getTotalPrice()
                    + "");
        }
    }

    /**
     * The wrapper itself comes first, as a row with address and time span shown, followed by each
     * joined sub-order in index order.
     */
    private void setupJoinedSubOrderInfoViews() {
        // Old rows are removed first so that repeated refreshes do not stack duplicates.
        clearExistedChildViews();
        if (joinedSubOrderInfoWrapper != null) {
            JoinedHistorySoldOrderInfoView self = makeChildView(getContext(),
                    joinedSubOrderInfoWrapper);
            self.setShowAddressAndTimeSpan(true);

            addChildViewToContainer(self);

            int count = joinedSubOrderInfoWrapper.getJoinedSubOrderCount();

            for (int i = 0; i < count; i++) {
                SubOrderInfo info = joinedSubOrderInfoWrapper
                        .getJoinSubOrderInfo(i);

                JoinedHistorySoldOrderInfoView childView = makeChildView(
                        getContext(), info);
                // Every sub-order row but the last gets a separator; with count 3, rows 0 and 1
                // get one and row 2 does not. With count 0 only the wrapper's own row is added.
                childView.setShowBottomSeperator(i < (count - 1) ? true : false);
                addChildViewToContainer(childView);
            }
        }
    }

    private void clearExistedChildViews() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    private void addChildViewToContainer(View childView) {
        // If the container is not bound, the row is built and then dropped.
        if (container != null) {
            container.addView(childView);
        }
    }

    private static JoinedHistorySoldOrderInfoView makeChildView(Context context,
            SubOrderInfo subOrderInfo) {
        // Made through build so the row's layout is inflated before setSubOrderInfo fills it.
        JoinedHistorySoldOrderInfoView view = JoinedHistorySoldOrderInfoView_
                .build(context);
        view.setSubOrderInfo(subOrderInfo);
        view.setLayoutParams(getDefaultChildLayoutParams());
        return view;
    }

    private static LinearLayout.LayoutParams getDefaultChildLayoutParams() {
        // Full width of the container, with the height sized to the row's content.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        return lParams;
    }

    /**
     * Stores the wrapper and redraws at once; a null wrapper is stored but skipped by
     * updateContent, leaving the earlier rows on screen.
     */
    public void setJoinedSubOrderInfoWrapper(
            JoinedSubOrderInfoWrapper joinedSubOrderInfoWrapper) {
        this.joinedSubOrderInfoWrapper = joinedSubOrderInfoWrapper;
        updateContent();
    }


}
