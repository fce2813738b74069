/*
 * Adds view binding and resource loading to ViewVideoPlayer. Construction runs init_, which reads
 * dimensions and drawables into the superclass fields and registers this view with its own
 * notifier. The first onFinishInflate inflates R.layout.view_video_player into this view and fires
 * onViewChanged. That call binds the child views, attaches the click handlers and finally calls
 * initPlayerParams. The build factories trigger onFinishInflate directly, since a view made in
 * code is not finished by layout inflation.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewVideoPlayer_ extends ViewVideoPlayer implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so later calls skip inflation and binding and only reach
     * the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewVideoPlayer_(Context context) {
        super(context);
        init_();
    }

    public ViewVideoPlayer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewVideoPlayer_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Constructs the view and finishes inflation in one step. Use this rather than a constructor
     * when creating the player in code, or its child views stay unbound.
     */
    public static ViewVideoPlayer build(Context context) {
        ViewVideoPlayer_ instance = new ViewVideoPlayer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_video_player, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous static notifier is saved here and restored at the end of init_. This keeps
        // the registration of this view out of the notifier of any enclosing view being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resources are read during construction, before inflation, so these fields already hold
        // pixel sizes and drawables when initPlayerParams runs from onViewChanged.
        Resources resources_ = getContext().getResources();
        // Dimensions are converted to whole pixels for the current screen density.
        this.videoPlayListDrawerWidth = resources_.getDimensionPixelSize(R.dimen.video_player_playlist_drawer_width);
        this.defaultMargin = resources_.getDimensionPixelSize(R.dimen.double_default_margin);
        this.normalButtonHeight = resources_.getDimensionPixelSize(R.dimen.button_height);
        this.fbwDrawable = resources_.getDrawable(R.drawable.ic_fbw_light);
        this.pauseDrawable = resources_.getDrawable(R.drawable.ic_minibar_pause_nor);
        this.playDrawable = resources_.getDrawable(R.drawable.ic_minibar_play_nor);
        this.ffwDrawable = resources_.getDrawable(R.drawable.ic_ffw_light);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewVideoPlayer build(Context context, AttributeSet attrs) {
        ViewVideoPlayer_ instance = new ViewVideoPlayer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewVideoPlayer build(Context context, AttributeSet attrs, int defStyle) {
        ViewVideoPlayer_ instance = new ViewVideoPlayer_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast: the caller's expected type must match the view with that id,
        // or the assignment fails with a ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the layout lacks that id. The listener blocks below
        // check for this, but the fields themselves may stay null.
        seekStatusImageView = ((ImageView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.seekStatusImageView));
        videoTitleView = ((TextView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.videoTitleView));
        backButton = ((ImageView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.backButton));
        playStatusIcon = ((ImageView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.playStatusIcon));
        playStausArea = ((LinearLayout) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.playStausArea));
        controllerArea = ((LinearLayout) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.controllerArea));
        titleArea = ((LinearLayout) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.titleArea));
        playStatusDurationTextView = ((TextView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.playStatusDurationTextView));
        playStatusTextView = ((TextView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.playStatusTextView));
        playButton = ((ImageView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.playButton));
        seekStatusDurationTextView = ((TextView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.seekStatusDurationTextView));
        openPlayListCheckBox = ((CheckBox) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.openPlayListCheckBox));
        seekStatusTextView = ((TextView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.seekStatusTextView));
        loadingStausArea = ((LinearLayout) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.loadingStausArea));
        progressBar = ((SeekBar) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.progressBar));
        videoViewer = ((VideoView) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.videoViewer));
        seekStatusArea = ((LinearLayout) hasViews.internalFindViewById(com.evlanix.valtevo.R.id.seekStatusArea));
        // Ticking or unticking the playlist checkbox calls togglePlayListOpenStatus.
        if (openPlayListCheckBox != null) {
            openPlayListCheckBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewVideoPlayer_.this.togglePlayListOpenStatus();
                }
            });
        }
        // Both the play status area and the play button call togglePlayStatus, giving two touch
        // targets for the same action.
        if (playStausArea != null) {
            playStausArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewVideoPlayer_.this.togglePlayStatus();
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewVideoPlayer_.this.togglePlayStatus();
                }
            });
        }
        // Delegates to onFinishAndGoBack in the superclass.
        if (backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ViewVideoPlayer_.this.onFinishAndGoBack();
                }
            });
        }
        // Called last, once every field and listener is set, so the superclass can rely on the
        // bound views.
        initPlayerParams();
    }
}
