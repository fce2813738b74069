/*
 * Binds each lesson schedule entry, loaded page by page through LessonSchedulePageLoader, to a
 * reusable list row and turns taps on that row into lesson actions. getView reuses one ViewHolder
 * per row view. The holder first gets the adapter and position from init, then setModel reads the
 * entry's flags: student or teacher, seat count, start and end against the current clock, and
 * sign-in and confirm state. From these it redraws text, drawable levels, colors, button
 * visibility, the day header and the student avatar pager. Click handlers open invite,
 * payment-confirmation and refund pages or start cancel, reschedule, sign-in and navigation tasks;
 * those with a feedback listener ask the adapter to reload the page holding the row. Row state
 * that must survive recycling, namely avatar expansion and the selected avatar index, is kept on
 * the model, not the holder.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.LessonSchedulePageLoader;
import com.evlanix.valtevo.gui.page.ConfirmAndPayPage;
import com.evlanix.valtevo.gui.page.ConfirmAndPayPage_;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage_;
import com.evlanix.valtevo.gui.page.personalcenter.LessonSchedulePage;
import com.evlanix.valtevo.gui.page.personalcenter.RefundRequestPage;
import com.evlanix.valtevo.model.LessonScheduleModel;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.task.AttendanceTask;
import com.evlanix.valtevo.task.CancelLessonTaskForLessonSchedulePage;
import com.evlanix.valtevo.task.ReschedulingLessonTask;
import com.evlanix.valtevo.view.TimeCircleView;
import com.evlanix.valtevo.view.ViewPagerStudentAvatar;

import java.util.Calendar;

import org.json.JSONObject;

public class LessonScheduleListAdapter extends RefreshableAdapter {
    /**
     * Used only to build new view holders, which inflate their rows and resolve colors from it.
     */
    private Context mContext;

    /**
     * Rows come from the loader handed to the super constructor; it is reached later as
     * mPageLoader and cast back to LessonSchedulePageLoader to read loaded items.
     */
    public LessonScheduleListAdapter(Context context) {
        super(new LessonSchedulePageLoader());
        mContext = context;
    }

    /**
     * A new row creates its ViewHolder, which tags the root view with itself, so a recycled
     * convertView yields its holder through getTag. init must run before setModel, because the
     * day-header step in setModel reads the adapter and position that init stores.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder(mContext);
            convertView = viewHolder.rootView;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.init(this, position);
        viewHolder.setModel(getItem(position));

        return convertView;
    }

    @Override
    public boolean onRefreshOrMore(RefreshableListView listView, boolean bRefresh) {
        // A full refresh first clears the shared LessonScheduleModel state and then lets the base
        // class reload; loading more pages leaves that state alone.
        if (bRefresh)
            LessonScheduleModel.clearState();

        return super.onRefreshOrMore(listView, bRefresh);
    }


    /**
     * Maps the result to the attend status codes the row reads: true stores 1 and false stores 0,
     * which refreshSignInState shows as the success or failed icon. Only the loaded item changes;
     * the row shows it the next time getView binds that position.
     */
    public void setSignStatus(int position, boolean signin) {
        int status = signin ? 1 : 0;
        ((LessonSchedulePageLoader) mPageLoader).getLoadedItem(position).getLessonBlock().setAttendStatus(status);
    }

    @Override
    public LessonScheduleModel getItem(int position) {
        return (LessonScheduleModel) ((LessonSchedulePageLoader) mPageLoader).getLoadedItem(position);
    }


    /**
     * One holder per row view, reused across positions. It is the click listener for every action
     * view in the row and, once the avatar pager is inflated, that pager's page listener.
     */
    static class ViewHolder implements View.OnClickListener, ViewPager.OnPageChangeListener {
        private LessonScheduleListAdapter adapter;
        private Context context;
        /**
         * Set by init on every bind. The task listeners below read this field when their message
         * arrives, so they act on whatever position the holder is bound to at that moment.
         */
        private int currentPosition;

        // region UI
        public View rootView;

        //上课时间
        private TimeCircleView timeView;

        /**
         * Null until the day-header stub is first inflated; afterwards it holds the inflated
         * header for later binds.
         */
        private View viewTimeHeader;
        // 头像栏
        private View viewStubStudent;

        private TextView viewNavigation;
        private TextView viewInviteFriends;
        private TextView viewReschedulingLesson;
        private View viewCancelLesson;
        private TextView viewConfirmPay;
        private TextView viewRefundPay;
        private View viewBottomContainer;

        // 课程信息
        private ImageView imageViewSignIn;
        private TextView textViewLessonName;
        private TextView textViewAddress;
        // endregion

        private LessonScheduleModel model;


        /**
         * Levels set on the left compound drawables of the lesson name and address. The single and
         * address sets share the same values: 11 for a student, 21 for a teacher and 1 once
         * finished. Multi-seat lessons use 41, 51 and 31 instead.
         */
        private static final int LEVEL_SINGLE_STUDENT = 11;
        private static final int LEVEL_SINGLE_TEACHER = 21;
        private static final int LEVEL_SINGLE_FINISHED = 1;
        private static final int LEVEL_ADDRESS_STUDENT = 11;
        private static final int LEVEL_ADDRESS_TEACHER = 21;
        private static final int LEVEL_ADDRESS_FINISHED = 1;

        private static final int LEVEL_JOINABLE_STUDENT = 41;
        private static final int LEVEL_JOINABLE_TEACHER = 51;
        private static final int LEVEL_JOINABLE_FINISHED = 31;


        /**
         * Inflates the row without a parent and tags it with this holder. viewStubStudent first
         * holds the unexpanded stub; inflateStudentAvatars later replaces it with the inflated
         * pager.
         */
        public ViewHolder(Context context) {
            super();
            this.context = context;

            rootView = LayoutInflater.from(context).inflate(R.layout.item_lesson_schedule, null);
            rootView.setTag(this);

            timeView = (TimeCircleView) rootView.findViewById(R.id.timeView);
            viewStubStudent = rootView.findViewById(R.id.viewStubStudents);

            viewNavigation = (TextView) rootView.findViewById(R.id.viewNavigation);
            viewInviteFriends = (TextView) rootView.findViewById(R.id.viewInviteFriends);
            viewReschedulingLesson = (TextView) rootView.findViewById(R.id.viewReschedulingLesson);
            viewCancelLesson = rootView.findViewById(R.id.viewCancelLesson);
            viewConfirmPay = (TextView) rootView.findViewById(R.id.viewConfirmPay);
            viewRefundPay = (TextView) rootView.findViewById(R.id.viewRefundPay);

            imageViewSignIn = (ImageView) rootView.findViewById(R.id.imageViewSignIn);
            textViewLessonName = (TextView) rootView.findViewById(R.id.textViewLessonName);
            textViewAddress = (TextView) rootView.findViewById(R.id.textViewAddress);

            viewBottomContainer = rootView.findViewById(R.id.viewBottomContainer);
        }

        /**
         * Listeners are set again on every bind. Each call replaces the previous listener with
         * this same holder, so repeating it changes nothing.
         */
        public void init(LessonScheduleListAdapter adapter, int position) {
            this.adapter = adapter;
            currentPosition = position;

            rootView.findViewById(R.id.viewInfo).setOnClickListener(this);
            viewNavigation.setOnClickListener(this);
            viewInviteFriends.setOnClickListener(this);
            viewCancelLesson.setOnClickListener(this);
            imageViewSignIn.setOnClickListener(this);
            viewReschedulingLesson.setOnClickListener(this);
            viewConfirmPay.setOnClickListener(this);
            viewRefundPay.setOnClickListener(this);
        }


        /**
         * Every flag is computed once against the clock at bind time, so a row shown across a
         * lesson's start or end only changes after it is bound again. isMulti needs more than one
         * sellable seat: a max sell count of 1 gives a single lesson, while 3 gives a joinable
         * one.
         */
        public void setModel(LessonScheduleModel model) {
            this.model = model;

            final boolean isMulti = this.model.getMaxSellCount() > 1;
            final boolean isCanSignIn = this.model.canSignIn();
            final boolean isSigned = this.model.hasSignIn();
            final boolean isNeedConfirm = this.model.canConfirmOrRefund();
            final boolean isFinished = Calendar.getInstance().after(this.model.getLessonBlock().getEndTime());
            final boolean isStart = Calendar.getInstance().after(this.model.getLessonBlock().getStartTime());

            final boolean isStudent = this.model.isStudent();

            refreshLessonName(isStudent, isMulti, isFinished);
            refreshAddress(isStudent, isFinished);
            refreshTime(isStudent, isFinished);

            setBottomUIVisibility(isStudent, isMulti, isStart, isFinished, isCanSignIn, isSigned, isNeedConfirm);
            refreshBottomUIColor(isStudent, isFinished);
            refreshSignInState(isStudent, isCanSignIn);

            // Reads the previous item through the adapter, which is why init has to have set
            // adapter and position first.
            refreshTimeHeader();

            // restoreAvatarState runs before refreshStudentAvatars so that a pager that should be
            // expanded is inflated before it is filled.
            restoreAvatarState();
            refreshStudentAvatars();
        }

        /**
         * Only teacher rows react. The first tap inflates and shows the pager; later taps toggle
         * it between visible and gone, refilling it each time it reappears. The model flag is
         * flipped last so restoreAvatarState rebuilds the same state when a recycled row binds
         * this entry again.
         */
        private void onCourseInfoClick() {
            if (!this.model.isStudent()) {
                if (hasStudentAvatarsInflated()) {
                    if (viewStubStudent.getVisibility() == View.VISIBLE) {
                        viewStubStudent.setVisibility(View.GONE);
                    } else {
                        viewStubStudent.setVisibility(View.VISIBLE);
                        refreshStudentAvatars();
                    }
                } else {
                    inflateStudentAvatars();
                    refreshStudentAvatars();
                    viewStubStudent.setVisibility(View.VISIBLE);
                }

                model.setAvatarExpanded(!model.isAvatarExpanded());
            }
        }

        private void onNavigationClick() {
            Utility.startNavi(Application.getCurrentActivity(), this.model.getLessonBlock().getSiteInfo().getLatLng(), 1);
        }

        /**
         * optInt and optString yield 0 and an empty string when the teacher info lacks an id or
         * nickname, and the invite page still opens with those values.
         */
        private void onInviteFriendsClick() {
            int courseID = this.model.getLessonBlock().getCourseId();
            int lessonID = this.model.getLessonBlock().getLessonId();
            int ownerID = this.model.getLessonBlock().getTeacherInfo().optInt("id");
            String ownerName = this.model.getLessonBlock().getTeacherInfo().optString("nickname");

            InviteToJoinPage page = new InviteToJoinPage_();
            page.setInviteToJoinInfo(new InviteToJoinInfo(courseID, lessonID, ownerID, ownerName));

            PageActivity.setPage(page, true);
        }

        /**
         * Students and teachers go through different task entry points, and the teacher one also
         * takes the context. When the task reports message type 2, the adapter reloads the page
         * holding this row.
         */
        private void onCancelLessonClick() {
            TaskListener taskListener = new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
                    if (message != null && message.getMessageType() == 2) {
                        adapter.refreshPageByPos(currentPosition, true);
                    }

                    return null;
                }
            };
            if (this.model.isStudent()) {
                CancelLessonTaskForLessonSchedulePage.doTask(model.getLessonBlock(), taskListener);
            } else {
                CancelLessonTaskForLessonSchedulePage.doTaskAsTeacher(context, model.getLessonBlock(), taskListener);
            }
        }

        /**
         * Does nothing unless the model allows sign-in and the lesson is not already marked
         * attended with status 1. The row position is written to a static field on
         * LessonSchedulePage before the task starts; setSignStatus takes a position in the same
         * form.
         */
        private void onSignInClick() {
            if (this.model.canSignIn() && this.model.getLessonBlock().getAttendStatus() != 1) {
                LessonSchedulePage.currentSignInPosition = currentPosition;
                AttendanceTask.startSignTask(this.model.getLessonBlock().getLessonId(), this.model.getLessonBlock().getSiteId());
            }
        }

        /**
         * Both id and sub_order_id carry the sub-order id. If a put throws, the catch keeps the
         * keys already added and the page still opens. The feedback listener reloads this row's
         * page on message type 2, as the cancel and reschedule handlers do.
         */
        private void onConfirmPayClick() {
            JSONObject subOrder = new JSONObject();
            try {
                subOrder.put("id", this.model.getLessonBlock().getSubOrderID());
                subOrder.put("sub_order_id", this.model.getLessonBlock().getSubOrderID());
                subOrder.put("pay_order_id", this.model.getLessonBlock().getPayOrderID());
                subOrder.put("course_lesson_id", this.model.getLessonBlock().getLessonId());
            } catch (Exception e) {
            }
            SubOrderInfo subOrderInfo = new SubOrderInfo();
            subOrderInfo.setSubOrder(subOrder);
            ConfirmAndPayPage payPage = new ConfirmAndPayPage_();
            payPage.setFeedbackTaskListener(new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
                    if (message != null && message.getMessageType() == 2) {
                        adapter.refreshPageByPos(currentPosition, true);
                    }

                    return null;
                }
            });
            payPage.setSubOrderInfo(subOrderInfo);
            PageActivity.setPage(payPage, true);
        }

        /**
         * Builds the same sub-order object as the payment confirmation, but with the price in
         * place of the lesson id.
         */
        private void onRefundClick() {
            JSONObject subOrder = new JSONObject();
            try {
                subOrder.put("id", this.model.getLessonBlock().getSubOrderID());
                subOrder.put("sub_order_id", this.model.getLessonBlock().getSubOrderID());
                subOrder.put("pay_order_id", this.model.getLessonBlock().getPayOrderID());
                subOrder.put("price", this.model.getLessonBlock().getPrice());
            } catch (Exception e) {
            }
            SubOrderInfo subOrderInfo = new SubOrderInfo();
            subOrderInfo.setSubOrder(subOrder);
            RefundRequestPage refundPage = new RefundRequestPage();
            refundPage.setFeedbackTaskListener(new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
                    if (message != null && message.getMessageType() == 2) {
                        adapter.refreshPageByPos(currentPosition, true);
                    }

                    return null;
                }
            });
            refundPage.setSubOrderInfo(subOrderInfo);
            PageActivity.setPage(refundPage, true);
        }

        /**
         * Hands the lesson block to the reschedule task; message type 2 reloads the page holding
         * this row.
         */
        private void onReschedulingLessonClick() {
            ReschedulingLessonTask.doTask(this.model.getLessonBlock(), new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
                    if (message != null && message.getMessageType() == 2) {
                        adapter.refreshPageByPos(currentPosition, true);
                    }

                    return null;
                }
            });
        }

        /**
         * The name falls back to an empty string when the course info has none. Index 0 of
         * getCompoundDrawables is the left drawable, and it is used without a null check, so the
         * layout must give the name one. A finished lesson picks a level by seat count alone;
         * otherwise seat count and role pick among four levels. For example, an upcoming
         * multi-seat lesson seen by a teacher gets 51.
         */
        private void refreshLessonName(boolean isStudent, boolean isMulti, boolean isFinished) {
            textViewLessonName.setText(this.model.getLessonBlock().getCourseInfo().optString("name", ""));

            Drawable left = textViewLessonName.getCompoundDrawables()[0];

            if (isFinished) {
                if (isMulti) {
                    left.setLevel(LEVEL_JOINABLE_FINISHED);
                } else {
                    left.setLevel(LEVEL_SINGLE_FINISHED);
                }
            } else {
                if (isMulti) {
                    if (isStudent) {
                        left.setLevel(LEVEL_JOINABLE_STUDENT);
                    } else {
                        left.setLevel(LEVEL_JOINABLE_TEACHER);
                    }
                } else {
                    if (isStudent) {
                        left.setLevel(LEVEL_SINGLE_STUDENT);
                    } else {
                        left.setLevel(LEVEL_SINGLE_TEACHER);
                    }
                }
            }
        }

        /**
         * Finished takes precedence over role: a finished lesson gets level 1 for both students
         * and teachers.
         */
        private void refreshAddress(boolean isStudent, boolean isFinished) {
            textViewAddress.setText(this.model.getLessonBlock().getSiteInfo().getAddress());

            Drawable left = textViewAddress.getCompoundDrawables()[0];

            if (isFinished) {
                left.setLevel(LEVEL_ADDRESS_FINISHED);
            } else {
                if (isStudent) {
                    left.setLevel(LEVEL_ADDRESS_STUDENT);
                } else {
                    left.setLevel(LEVEL_ADDRESS_TEACHER);
                }
            }
        }

        /**
         * Finished lessons use the background color. Upcoming ones use blue for a student and
         * light blue for a teacher.
         */
        private void refreshTime(boolean isStudent, boolean isFinished) {
            timeView.setTime(this.model.getLessonStartHourMinute());

            if (isFinished) {
                timeView.setTimeColor(context.getResources().getColor(R.color.bg_color));
            } else {
                if (isStudent) {
                    timeView.setTimeColor(context.getResources().getColor(R.color.blue_color));
                } else {
                    timeView.setTimeColor(context.getResources().getColor(R.color.light_blue_color));
                }
            }
        }

        /**
         * Only teacher rows change the icon. Attend status 1 or 0 takes precedence over
         * isCanSignIn. For any other status with sign-in not allowed, the image stays as it was,
         * which on a recycled row is whatever the previous bind set.
         */
        private void refreshSignInState(boolean isStudent, boolean isCanSignIn) {
            if (!isStudent) {
                if (this.model.getLessonBlock().getAttendStatus() == 1) {
                    imageViewSignIn.setImageResource(R.drawable.ic_signin_success);
                } else if (this.model.getLessonBlock().getAttendStatus() == 0) {
                    imageViewSignIn.setImageResource(R.drawable.ic_signin_failed);
                } else if (isCanSignIn) {
                    imageViewSignIn.setImageResource(R.drawable.ic_signin);
                }
            }
        }

        /**
         * Shows the header when this lesson starts on a different day from the previous row; the
         * first row compares against the current time instead. For example, if row 0 starts
         * tomorrow it gets a header, and a row 1 on that same day does not. The stub is inflated
         * on the first needed show and the result kept in viewTimeHeader. An unneeded header is
         * hidden only once it has been inflated, since an uninflated stub draws nothing.
         */
        private void refreshTimeHeader() {
            Calendar currentCalendar = this.model.getLessonBlock().getStartTime();
            Calendar lastCalendar;

            if (currentPosition == 0) {
                lastCalendar = Calendar.getInstance();
            } else {
                LessonScheduleModel lastModel = (LessonScheduleModel) adapter.getItem(currentPosition - 1);
                lastCalendar = lastModel.getLessonBlock().getStartTime();
            }

            // Written out in full because the imported Utility is the map helper, not this date
            // helper.
            boolean show = !com.evlanix.net.Utility.isSameDay(currentCalendar, lastCalendar);

            View stubTimeView = rootView.findViewById(R.id.viewStubTimeHeader);

            if (show) {
                if (stubTimeView instanceof ViewStub) {
                    viewTimeHeader = ((ViewStub) stubTimeView).inflate();
                }

                viewTimeHeader.setVisibility(View.VISIBLE);
                TextView textView = ((TextView) viewTimeHeader);
                textView.setText(com.evlanix.net.Utility.getYearMonthDateString(this.model.getLessonBlock().getStartTime()));
            } else {
                if (!(stubTimeView instanceof ViewStub)) {
                    stubTimeView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Action labels are light blue for finished lessons and for any teacher row, and blue only
         * for a student's upcoming lesson.
         */
        private void refreshBottomUIColor(boolean isStudent, boolean isFinished) {
            if (isFinished || !isStudent) {
                viewNavigation.setTextColor(context.getResources().getColor(R.color.light_blue_color));
                viewInviteFriends.setTextColor(context.getResources().getColor(R.color.light_blue_color));
                viewReschedulingLesson.setTextColor(context.getResources().getColor(R.color.light_blue_color));
            } else {
                viewNavigation.setTextColor(context.getResources().getColor(R.color.blue_color));
                viewInviteFriends.setTextColor(context.getResources().getColor(R.color.blue_color));
                viewReschedulingLesson.setTextColor(context.getResources().getColor(R.color.blue_color));
            }
        }

        /**
         * Needed because the holder is recycled and the pager may still be open from another
         * entry. An expanded entry inflates the pager if needed and shows it; a collapsed one
         * hides an inflated pager and leaves an uninflated stub alone.
         */
        private void restoreAvatarState() {
            if (model.isAvatarExpanded()) {
                if (!hasStudentAvatarsInflated())
                    inflateStudentAvatars();
                viewStubStudent.setVisibility(View.VISIBLE);
            } else {
                if (hasStudentAvatarsInflated())
                    viewStubStudent.setVisibility(View.GONE);
            }
        }

        /**
         * The lookup returns the stub until inflation, so the instanceof test skips filling while
         * the pager does not exist. setCurrentItem with false jumps to the saved index without
         * animation.
         */
        private void refreshStudentAvatars() {
            View stubStudent = rootView.findViewById(R.id.viewStubStudents);

            if (stubStudent instanceof ViewPagerStudentAvatar) {
                ((ViewPagerStudentAvatar) stubStudent).refreshWith(this.model.getLessonBlock().getLessonId(), this.model.getLessonBlock().getBuyersList());
                ((ViewPagerStudentAvatar) stubStudent).setCurrentItem(this.model.getCurrentAvatarIndex(), false);
            }
        }

        /**
         * Inflation takes the stub out of the layout, so after the pager exists the lookup no
         * longer yields a ViewStub.
         */
        private boolean hasStudentAvatarsInflated() {
            View stubStudent = rootView.findViewById(R.id.viewStubStudents);

            return !(stubStudent instanceof ViewStub);
        }

        /**
         * Calling this again after inflation does nothing. The holder becomes the pager's page
         * listener so that onPageSelected can record the avatar shown.
         */
        private void inflateStudentAvatars() {
            View stubStudent = rootView.findViewById(R.id.viewStubStudents);

            if (stubStudent instanceof ViewStub) {
                viewStubStudent = ((ViewStub) stubStudent).inflate();
                ((ViewPagerStudentAvatar) viewStubStudent).setOnPageChangeListener(this);
            }
        }

        /**
         * The sign-in icon becomes INVISIBLE rather than GONE so it keeps its space, while the
         * other views collapse. Before the start, navigation and cancel show for everyone, invite
         * for students of multi-seat lessons and rescheduling for students of single lessons.
         * After the start, confirm and refund show for students with confirmation pending, and
         * navigation only while unfinished with confirmation pending. For example, a student in a
         * started, unfinished single lesson needing confirmation sees confirm, refund and
         * navigation, and the container stays shown.
         */
        private void setBottomUIVisibility(boolean isStudent, boolean isMulti, boolean isStart, boolean isFinished, boolean isCanSignIn, boolean isSigned, boolean isNeedConfirm) {
            setVisibilityFromBool(imageViewSignIn, !isStudent && (isCanSignIn || isSigned), false);

            setVisibilityFromBool(viewConfirmPay, isStudent && isStart && isNeedConfirm, true);
            setVisibilityFromBool(viewRefundPay, isStudent && isStart && isNeedConfirm, true);

            if(!isStart){
                setVisibilityFromBool(viewNavigation, true, true);
            }else{
                setVisibilityFromBool(viewNavigation, !isFinished && isNeedConfirm , true);
            }
            setVisibilityFromBool(viewCancelLesson, !isStart, true);
            // The & on booleans evaluates both sides but gives the same result as && here.
            setVisibilityFromBool(viewInviteFriends, isStudent & isMulti && !isStart, true);
            setVisibilityFromBool(viewReschedulingLesson, !isMulti & isStudent && !isStart, true);

            // A student's bar stays after the end while confirmation is pending; a teacher's bar
            // goes once the lesson is finished.
            if (isStudent) {
                setVisibilityFromBool(viewBottomContainer, ! isFinished || isNeedConfirm, true);
            } else {
                setVisibilityFromBool(viewBottomContainer, !isFinished, true);
            }
        }

        /**
         * True gives VISIBLE. False gives GONE when isCompeletelyHide is set and INVISIBLE
         * otherwise.
         */
        private void setVisibilityFromBool(View view, boolean isVisible, boolean isCompeletelyHide) {
            if (isVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                if (isCompeletelyHide) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Stores the shown avatar on the model so refreshStudentAvatars can return to it when the
         * entry is bound again.
         */
        @Override
        public void onPageSelected(int position) {
            model.setCurrentAvatarIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * One listener serves every action view and routes by view id; ids not listed are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewInfo:
                    onCourseInfoClick();
                    break;
                case R.id.imageViewSignIn:
                    onSignInClick();
                    break;
                case R.id.viewNavigation:
                    onNavigationClick();
                    break;
                case R.id.viewInviteFriends:
                    onInviteFriendsClick();
                    break;
                case R.id.viewReschedulingLesson:
                    onReschedulingLessonClick();
                    break;
                case R.id.viewCancelLesson:
                    onCancelLessonClick();
                    break;
                case R.id.viewConfirmPay:
                    onConfirmPayClick();
                    break;
                case R.id.viewRefundPay:
                    onRefundClick();
                    break;
            }
        }
    }
}
