/*
 * Pager of student avatars, three per page, with a dot indicator along the bottom. The frame holds
 * a ViewPager and a CircleIndicator created in field initialisers. refreshWith copies the users
 * into TheAdapter, whose notify reaches the pager and, while the view is attached to a window, the
 * indicator. Each page inflates a three-slot layout and binds the users at position*3 through
 * position*3+2, hiding unused slots. Tapping an avatar opens the study history page for that
 * lesson and user.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CommonPagerAdapter;
import com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage;
import com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage_;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ViewPagerStudentAvatar extends FrameLayout {

    /**
     * Field initialisers run after the FrameLayout super constructor returns, so getContext()
     * already gives the constructor's context here and in the two factory methods.
     */
    private TheAdapter adapter = new TheAdapter(getContext());
    private ViewPager viewPager = onCreateViewPager();
    private CircleIndicator indicator = onCreateIndicator();

    public ViewPagerStudentAvatar(Context context) {
        this(context, null);
    }

    public ViewPagerStudentAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The indicator is added after the pager, so FrameLayout draws it on top of the pages.
        addView(viewPager);
        addView(indicator);

        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The indicator's observer is registered only while attached and removed again on detach.
        // The immediate onChanged brings the dot count in line with any data set while detached.
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
        indicator.getDataSetObserver().onChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        adapter.unregisterDataSetObserver(indicator.getDataSetObserver());
        super.onDetachedFromWindow();
    }

    public void refreshWith(int lessonID, List<UserInfo> users) {
        adapter.refreshWith(lessonID, users);

        // Zero or one page hides the dots. For example, 3 users make one page and no dots, while 4
        // users make two pages and show the dots.
        if (adapter.getCount() < 2) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(listener);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    private ViewPager onCreateViewPager() {
        ViewPager viewPager = new ViewPager(getContext());

        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return viewPager;
    }

    private CircleIndicator onCreateIndicator() {
        CircleIndicator indicator = new CircleIndicator(getContext());

        // A strip 10 dp tall pinned to the bottom edge, with the dots centred inside it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utility.dip2Px(10, getContext()));
        lp.gravity = Gravity.BOTTOM;

        indicator.setLayoutParams(lp);
        indicator.setGravity(Gravity.CENTER);

        // Dots are 4 dp square with a 2 dp margin, blue when selected and gray otherwise, using
        // the same animator for both transitions.
        int dimen = Utility.dip2Px(4, getContext());
        indicator.configureIndicator(dimen, dimen, dimen / 2, R.animator.animator_indicator_none, R.animator.animator_indicator_none, R.drawable.circle_blue, R.drawable.circle_gray);

        return indicator;
    }

    static class TheAdapter extends CommonPagerAdapter {

        private Context context;
        private List<UserInfo> users;
        private int lessonID;

        public TheAdapter(Context context) {
            this.context = context;

            users = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Rounds size/3 up through integer division. 3 users give 2/3+1 = 1, 4 give 2, and 7
            // give 3. An empty list gives (-1)/3+1 = 1, because Java division truncates toward
            // zero, so one page with all slots hidden is shown. users is never null here: the
            // constructor creates it, and refreshWith only clears and refills it.
            return users == null ? 0 : (users.size() - 1) / 3 + 1;
        }

        @Override
        public View generateView(int position) {
            // Inflated with no parent, so the root's layout_* attributes from XML are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.item_student_avatars, null);

            return view;
        }

        @Override
        public void bindView(View view, int position) {
            ImageView
                    imageViewAvatar1 = (ImageView) view.findViewById(R.id.imageViewAvatar1),
                    imageViewAvatar2 = (ImageView) view.findViewById(R.id.imageViewAvatar2),
                    imageViewAvatar3 = (ImageView) view.findViewById(R.id.imageViewAvatar3);

            TextView
                    textViewName1 = (TextView) view.findViewById(R.id.textViewName1),
                    textViewName2 = (TextView) view.findViewById(R.id.textViewName2),
                    textViewName3 = (TextView) view.findViewById(R.id.textViewName3);

            View
                viewAvatarContainer1 = view.findViewById(R.id.viewAvatarContainer1),
                viewAvatarContainer2 = view.findViewById(R.id.viewAvatarContainer2),
                viewAvatarContainer3 = view.findViewById(R.id.viewAvatarContainer3);

            List<ImageView> imageViews = Arrays.asList(imageViewAvatar1, imageViewAvatar2, imageViewAvatar3);
            List<TextView> textViews = Arrays.asList(textViewName1, textViewName2, textViewName3);
            List<View> views = Arrays.asList(viewAvatarContainer1, viewAvatarContainer2, viewAvatarContainer3);

            // Slot k of page p shows users[p*3+k]. For example, page 1 with 5 users covers indices
            // 3, 4 and 5, showing two avatars and hiding the third container.
            for (int j = position * 3; j < position * 3 + 3; j++) {
                ImageView imageViewAvatar = imageViews.get(j - position * 3);
                TextView textViewName = textViews.get(j - position * 3);
                View viewAvatarContainer = views.get(j - position * 3);

                if (j >= users.size()) {
                    // GONE also removes the empty slot from layout, so a short last page takes
                    // less room.
                    viewAvatarContainer.setVisibility(View.GONE);
                } else {
                    UserInfo userInfo = users.get(j);

                    viewAvatarContainer.setVisibility(View.VISIBLE);
                    // The listener copies the lessonID in force at bind time; a later refreshWith
                    // only affects views bound after it.
                    imageViewAvatar.setOnClickListener(new AvatarClickListener(lessonID, userInfo.getId()));

                    // The photo is decoded at 80 dp square and centre-cropped, with the default
                    // avatar shown while loading.
                    PicassoHelp.load(CommonUrlUtils.getUserPhotoImageUrlById(userInfo.getId()))
                            .placeholder(R.drawable.icon_default_avatar)
                            .resize(dip2Px(80), dip2Px(80))
                            .centerCrop()
                            .into(imageViewAvatar);

                    textViewName.setText(userInfo.getNickName());
                }
            }
        }

        public void refreshWith(int lessonID, List<UserInfo> users) {
            this.lessonID = lessonID;
            // Copies into the adapter's own list instead of keeping the caller's, so later edits
            // by the caller don't reach the pager until the next refresh. A null list just empties
            // it.
            this.users.clear();
            if (users != null) {
                this.users.addAll(users);
            }

            // Tells the pager and any registered indicator observer to recount the pages.
            notifyDataSetChanged();
        }

        /**
         * Converts dp to pixels with the display density; for example, 80 dp at density 2.0 gives
         * 160 px, truncated to an int.
         */
        private int dip2Px(float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

        /**
         * Static and holding only two ints, so a click handler keeps no reference to the adapter
         * or its views.
         */
        static class AvatarClickListener implements View.OnClickListener {

            private int lessonID;
            private int buyerID;

            public AvatarClickListener(int lessonID, int buyerID) {
                this.lessonID = lessonID;
                this.buyerID = buyerID;
            }

            @Override
            public void onClick(View v) {
                StudyHistoryPage page = new StudyHistoryPage_();

                page.setLessonId(lessonID);
                page.setBuyerId(buyerID);

                PageActivity.setPage(page, true);
            }

        }
    }
}
