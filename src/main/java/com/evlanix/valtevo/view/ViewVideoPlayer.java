/*
 * A video player view that sits in a right-hand drawer layout and combines a video surface, an
 * auto-hiding title/controller panel, a seek bar and a playlist drawer. A video is chosen through
 * setVideoInfo or setVideoInfoList, and a delayed MSG_SET_PLAY_INFO message on the shared mHandler
 * applies it. Touch drags on the video and drags on the seek bar both go through the same
 * begin/seeking/finished methods, which share the mIsSeeking flag. All periodic work runs as
 * self-rescheduling mHandler messages: panel fade-out, progress refresh and seek-buffer polling. A
 * network receiver, registered in the constructor and unregistered on detach, pauses web playback
 * when the connection leaves Wi-Fi.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evlanix.android.gui.DrawerLayoutForOnTouchedView;
import com.evlanix.android.utils.DeviceStatusUtils;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.broadcast.NetworkBroadcastReceiver;
import com.evlanix.valtevo.model.beans.VideoInfo;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.androidannotations.annotations.res.DrawableRes;

/**
 * The layout is inflated into this drawer layout, and initRightMenu later adds the playlist menu
 * as a second child that opens from the right edge.
 */
@EViewGroup(R.layout.view_video_player)
public class ViewVideoPlayer extends DrawerLayoutForOnTouchedView {
    private static final String TAG = "ViewVideoPlayer";
    private static final String DURATION_FORMAT = "%02d:%02d";
    private static final String DURATION_FORMAT_ABOVE_100_MIN = "%03d:%02d";
    /**
     * Fixed seek bar scale: every position is mapped onto 0..1000 whatever the video's duration,
     * so a progress value means tenths of a percent.
     */
    private static final long MAX_PROGRESS_VALUE = 1000;

    /**
     * Milliseconds the title and controller panel stays visible before a MSG_FADE_OUT hides it.
     */
    private static final int DEFAULT_SHOW_TIME_OUT = 5000;
    /**
     * Milliseconds between choosing a video and actually loading it, so that rapid changes
     * collapse into a single load.
     */
    private static final int DEFAULT_START_PLAY_DELAY = 500;
    /**
     * Message codes dispatched by mHandler.handleMessage.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_SEEKING = 3;
    private static final int MSG_SET_PLAY_INFO = 4;
    private MediaPlayer mediaPlayer;
    /**
     * Seek bar progress (0..1000) at the moment a drag starts; later progress is compared with it
     * to pick the rewind or fast-forward icon.
     */
    private int startSeekPosition = 0;
    /**
     * Cleared each time a new path is loaded and set by the prepared callback; drag seeking is
     * ignored until it is true.
     */
    private boolean isPrepareFinished = false;
    /**
     * Millisecond position last requested through seekTo, used to tell when playback has actually
     * moved after a seek.
     */
    private int mSeekTargetPosition = 0;

    private List<VideoInfo> mVideoInfoList;
    /**
     * Index into mVideoInfoList of the entry to play.
     */
    private int mStartKey = 0;
    /**
     * The video most recently loaded by the handler; it is used to skip reloading an identical
     * video and to replay it after completion.
     */
    private VideoInfo mLastVideoInfo = null;

    /**
     * A millisecond offset to seek to on the next startPlay; -1 or any non-positive value means
     * none, and it is consumed after one use.
     */
    private int startOffsetOfPlay = -1;
    private boolean isPlayingWebVideo = false;
    /**
     * Set once the user accepts the mobile-data dialog, so later starts and network changes no
     * longer prompt or pause.
     */
    private boolean ignoreUnWifiNotice = false;

    @ViewById LinearLayout titleArea;
    @ViewById VideoView videoViewer;
    @ViewById
    LinearLayout playStausArea;
    @ViewById
    ImageView playButton;
    @ViewById
    SeekBar progressBar;
    @ViewById TextView videoTitleView, playStatusTextView, playStatusDurationTextView;
    @ViewById LinearLayout controllerArea;
    @ViewById LinearLayout seekStatusArea;
    @ViewById TextView seekStatusTextView, seekStatusDurationTextView;
    @ViewById ImageView seekStatusImageView;

    @ViewById LinearLayout loadingStausArea;

    @ViewById ImageView playStatusIcon;
    @ViewById ImageView backButton;
    @ViewById CheckBox openPlayListCheckBox;

    @DrawableRes(R.drawable.ic_minibar_play_nor) Drawable playDrawable;
    @DrawableRes(R.drawable.ic_minibar_pause_nor) Drawable pauseDrawable;
    @DrawableRes(R.drawable.ic_fbw_light) Drawable fbwDrawable;
    @DrawableRes(R.drawable.ic_ffw_light) Drawable ffwDrawable;

    @DimensionPixelSizeRes(R.dimen.double_default_margin) int defaultMargin;
    @DimensionPixelSizeRes(R.dimen.button_height) int normalButtonHeight;
    @DimensionPixelSizeRes(R.dimen.video_player_playlist_drawer_width) int videoPlayListDrawerWidth;

    private ViewVideoPlayerMenu videoPlayerMenu;

    private ActionBarDrawerToggle mToggle;

    public ViewVideoPlayer(Context context) {
        this(context, null);
    }

    public ViewVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The receiver field has no initializer, so it is still null here and each new view registers
     * exactly one receiver, which lives until the view is detached.
     */
    public ViewVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(networkBroadcastReceiver == null) {
            networkBroadcastReceiver = new NetworkBroadcastReceiver(getContext(), new OnNetworkChangedCallBack());
            networkBroadcastReceiver.register();
            Log.i(TAG, "networkBroadcastReceiver is registered!");
        }

    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkBroadcastReceiver != null) {
            networkBroadcastReceiver.unregister();
            Log.i(TAG, "networkBroadcastReceiver is unregistered!");
        }
    }

    @AfterViews
    protected void initPlayerParams() {
        initProgressBar();
        initEvents();
        initRightMenu();
    }

    private void initRightMenu(){
        videoPlayerMenu = ViewVideoPlayerMenu_.build(getContext());
        videoPlayerMenu.setVideoPlayer(this);
        // Pushes any list supplied before the views existed into the new menu; with no list yet, a
        // placeholder entry is queued instead.
        setVideoInfoList(mVideoInfoList, 0);
        DrawerLayout.LayoutParams lParams = new DrawerLayout.LayoutParams(videoPlayListDrawerWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        // The drawer is inset on the top, bottom and right by one button height plus a margin, so
        // it stays clear of the surrounding controls.
        lParams.topMargin = lParams.bottomMargin = lParams.rightMargin = normalButtonHeight + defaultMargin;
        // Index 1 places the menu after the inflated content, the position a drawer layout expects
        // for drawer children.
        addView(videoPlayerMenu, 1, lParams);
        // A transparent scrim keeps the video fully visible while the playlist is open.
        setScrimColor(Color.TRANSPARENT);

       // Keeps the playlist checkbox in step when the drawer is opened or closed by swiping rather
       // than by the checkbox.
       setDrawerListener(new DrawerLayout.SimpleDrawerListener(){
           @Override
           public void onDrawerClosed(View drawerView) {
               updatePlayListOpenStatus();
           }

           @Override
           public void onDrawerOpened(View drawerView) {
               updatePlayListOpenStatus();
           }
       });
    }
    private GestureDetectorCompat gestureDetectorCompat;
    @SuppressLint("ClickableViewAccessibility")
    private void initEvents(){
        gestureDetectorCompat = new GestureDetectorCompat(getContext(), gestureListener);
        // Touches on the video are handled by both the drag-seek listener and the gesture
        // detector; see onVideoViewTouchListener.
        videoViewer.setOnTouchListener(onVideoViewTouchListener);
        videoViewer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPreparedFinished();
            }
        });
        videoViewer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayCompletion(mp);
            }
        });
    }
    private void initProgressBar() {
        // Sets the 0..1000 scale once; every progress calculation in this class depends on it.
        progressBar.setMax((int) MAX_PROGRESS_VALUE);
        progressBar.setOnSeekBarChangeListener(mSeekListener);
    }


    public void setVideoInfo(VideoInfo info) {
        // Choosing the video already loaded does nothing, so the current playback is not
        // interrupted.
        if(!isSameWithCurrentPlaying(info)) {
            videoViewer.stopPlayback();
            setPlayInfoCmdDelayed(info);
        }
    }
    // Replaces any pending play info so only the latest one is applied after the delay.
    private void setPlayInfoCmdDelayed(VideoInfo info){
            mHandler.removeMessages(MSG_SET_PLAY_INFO);
            Message message = mHandler.obtainMessage(MSG_SET_PLAY_INFO);
            message.obj = info;
            mHandler.sendMessageDelayed(message, DEFAULT_START_PLAY_DELAY);
    }

    private void setVideoPathByVideoInfo(VideoInfo info) {
        if (info != null) {
            setVideoPath(info.getUrl());
            setTitle(info.getName());
            // A new source is not prepared yet, so drag seeking stays disabled and startPlay shows
            // the loading area until onPreparedFinished runs.
            isPrepareFinished = false;
            mLastVideoInfo = info;
        }
    }

    private boolean isSameWithCurrentPlaying(VideoInfo info) {
        // Null-safe comparison: two nulls are equal, otherwise VideoInfo.equals decides.
        return mLastVideoInfo == null ? info == null : mLastVideoInfo.equals(info);
    }

    public void setTitle(String title) {
        videoTitleView.setText(title);
    }

    private void setVideoPath(String path) {
        Log.d("setVideoPath", "path:" + path);
        videoViewer.setVideoURI(Uri.parse(path));
        // Only http and https paths count as web video, and only web video triggers the Wi-Fi
        // checks.
        isPlayingWebVideo = path.startsWith("http://") || path.startsWith("https://");
    }
    private void setVideoURI(Uri uri) {
        Log.d("setVideoPath", "path:" + uri.toString());
        videoViewer.setVideoURI(uri);
        isPlayingWebVideo = uri.toString().startsWith("http://") || uri.toString().startsWith("https://");
    }
    @Click(R.id.openPlayListCheckBox)
    protected void togglePlayListOpenStatus(){
        // The checkbox toggles the drawer; its checked state is then corrected by
        // updatePlayListOpenStatus through the drawer listener.
        if(isDrawerOpen(Gravity.RIGHT)){
            closeDrawer(Gravity.RIGHT);
        }
        else
        {
            openDrawer(Gravity.RIGHT);
        }
    }
    private void updatePlayListOpenStatus(){
        if(openPlayListCheckBox != null){
            openPlayListCheckBox.setChecked(isDrawerOpen(Gravity.RIGHT));
        }
    }
    // Resets the player and queues the same video again so it can be replayed.
    protected void onPlayCompletion(MediaPlayer mp) {
        try {
            if (mp != null) {
                mp.setDisplay(null);
                mp.reset();
                mp.setDisplay(videoViewer.getHolder());
            }
            videoViewer.stopPlayback();
            playButton.setImageDrawable(playDrawable);
            setPlayInfoCmdDelayed(mLastVideoInfo);
            Log.d(TAG, "onPlayCompletion!!!");
        }
        catch(Exception e){}
    }
    protected void onPreparedFinished() {
        // Marks the source as ready for seeking, refreshes the time labels and bar, and shows the
        // panel with its usual timeout.
        isPrepareFinished = true;
        updateProgress();
        hideLoadingArea();
        showPanelArea(DEFAULT_SHOW_TIME_OUT);
    }
    protected void onSeekComplete(MediaPlayer mp) {
        hideLoadingArea();
    }
    @Click({R.id.playButton, R.id.playStatusIcon})
    protected void togglePlayStatus() {
        // Taps on the play button are ignored during a drag seek, because the drag itself pauses
        // and restarts playback.
        if (!isSeeking()) {
            if (isPlaying()) {
                pause();
            } else {
                startPlay();
            }
        }
    }

    @Click(R.id.backButton)
    protected void onFinishAndGoBack() {
        // Playback stops before the listener is told, so nothing keeps playing after the caller
        // leaves.
        videoViewer.stopPlayback();
        notifyOnGoesBack();
    }

    public void pause() {
        videoViewer.pause();
        playButton.setImageDrawable(playDrawable);
        showPlayStatusArea();
    }

    public void startPlay() {
        // On web video without Wi-Fi, a modal dialog asks once; choosing the negative button
        // returns without starting, and any other answer sets the flag so the dialog is not shown
        // again.
        if (isPlayingWebVideo() && !isWifi() && !ignoreUnWifiNotice) {
            CommonSelectorDialog dialog = new CommonSelectorDialog(R.string.is_not_wifi_notice, R.string.is_not_wifi_positive_caption, R.string.is_not_wifi_negative_caption);
            if (dialog.doModal() == R.id.negativeButton) {
                return;
            } else {
                ignoreUnWifiNotice = true;
            }
        }

        videoViewer.start();
        playButton.setImageDrawable(pauseDrawable);
        startToUpdateProgress();
        showPanelArea();
        hidePlayStatusArea();
        // Before preparation finishes, the loading indicator covers the wait; onPreparedFinished
        // hides it.
        if(!isPrepareFinished) {
            showLoadingArea();
        }
        // The offset is read and cleared in one step, so it applies to this start only.
        final int startOffset = getStartOffsetOfPlay();
        if(startOffset > 0)
        {
            // The seek waits 300 ms after start() instead of running immediately.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekTo(startOffset);
                }
            }, 300);
        }
    }

    public void showPanelArea(int timeout) {
        showPanelArea();
        // Restarts the progress loop so the labels are current while the panel is shown.
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        hidePanelArea(timeout);
    }
    public void showPanelArea() {
        titleArea.setVisibility(View.VISIBLE);
        controllerArea.setVisibility(View.VISIBLE);
    }
    private void hidePanelArea() {
        titleArea.setVisibility(View.GONE);
        controllerArea.setVisibility(View.GONE);
    }
    private void hidePanelArea(int timeout) {
        // A positive timeout replaces any pending fade-out with a new one; zero or less hides the
        // panel at once.
        if (timeout > 0) {
            Message msg = mHandler.obtainMessage(MSG_FADE_OUT);
            mHandler.removeMessages(MSG_FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        } else {
            hidePanelArea();
        }
    }
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    private boolean isPlayingWebVideo() {
        return isPlayingWebVideo;
    }

    private boolean isWifi() {
        // Defaults to true, so if the network check throws, playback is neither prompted nor
        // paused.
        boolean isWifi = true;
        try {
            isWifi = DeviceStatusUtils.isCurrentNetworkWiFi(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifi;
    }
    private void showPlayStatusArea() {
        playStausArea.setVisibility(View.VISIBLE);
    }

    private void hidePlayStatusArea() {
        playStausArea.setVisibility(View.GONE);
    }
    public int getDuration() {
        return  videoViewer.getDuration();
    }

    public int getCurrentPosition() {
        return videoViewer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return videoViewer.isPlaying();
    }

    protected void updateProgress() {
        updatePlayStatusText();
        updateProgressBar();
    }
    private void startToUpdateProgress() {
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private void updateProgressBar() {
        int duration = getDuration();
        int position = getCurrentPosition();
        if (progressBar != null) {
            if (duration > 0) {
                // The multiplication is done in long because MAX_PROGRESS_VALUE is long. Example:
                // position 50000 ms of 200000 ms gives 1000*50000/200000 = 250.
                progressBar.setProgress(Math.round((MAX_PROGRESS_VALUE * position) / duration));
            }
            int percent = videoViewer.getBufferPercentage();
            // The buffer percentage (0..100) is scaled by 10 onto the 0..1000 bar; 45% becomes
            // 450.
            progressBar.setSecondaryProgress(percent * 10);
        }
    }

    private void updatePlayStatusText() {
        int duration = getDuration();
        int position = getCurrentPosition();
        playStatusDurationTextView.setText(stringForTime(duration));
        seekStatusDurationTextView.setText(stringForTime(duration));
        playStatusTextView.setText(stringForTime(position));
    }
    private String stringForTime(int timeMs) {
        // Integer division drops the milliseconds before rounding. Example: 125500 ms gives 125 s,
        // that is 2 min 5 s, "02:05".
        int totalSeconds = Math.round(timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;

        // Past 99 minutes a three-digit minute field is used; 6000000 ms is 100 minutes and gives
        // "100:00". A fixed locale keeps the digits consistent.
        return minutes > 99 ? String.format(Locale.CHINA, DURATION_FORMAT_ABOVE_100_MIN, minutes, seconds) : String.format(Locale.CHINA, DURATION_FORMAT, minutes, seconds);
    }
    private boolean isPlayListOpening(){
        return isDrawerOpen(Gravity.RIGHT);
    }

    private void togglePannelArea() {
        // A single tap hides a visible panel immediately, or otherwise shows it with the usual
        // timeout.
        if (controllerArea.getVisibility() == View.VISIBLE) {
            hidePanelArea();
        } else {
            showPanelArea(DEFAULT_SHOW_TIME_OUT);
        }
    }

    private void showLoadingArea() {
        loadingStausArea.setVisibility(View.VISIBLE);
    }
    private void hideLoadingArea() {
        loadingStausArea.setVisibility(View.GONE);
    }

    private void showSeekStatusPanel(){
        seekStatusArea.setVisibility(View.VISIBLE);
    }
    private void hideSeekStatusPanel(){
        seekStatusArea.setVisibility(View.GONE);
    }

    private int getPlayProgress(){
        return progressBar.getProgress();
    }

    /**
     * The label is updated at once to the target time rather than waiting for the next progress
     * tick.
     */
    private void seekTo(int newposition){
        mSeekTargetPosition = newposition;
        videoViewer.seekTo(newposition);
        if(playStatusTextView != null) {
            playStatusTextView.setText(stringForTime(newposition));
        }
    }
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            processDragSeekBegin();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // Only user drags are handled here; programmatic setProgress calls, such as those from
            // the scroll gesture, report fromuser as false.
            if (fromuser) {
                processDragSeeking();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            processDragSeekFinished();
        }

    };
    private void processDragSeekBegin(){
        // Does nothing until the current source is prepared, so neither drag path starts a seek
        // before then.
        if(isPrepared()){
            pause();
            hidePlayStatusArea();
            hideLoadingArea();
            showPanelArea();
            showSeekStatusPanel();
            mIsSeeking = true;
            // The progress value is recorded to pick the seek direction later.
            startSeekPosition = getPlayProgress();
            // Pending progress updates and fade-outs are cancelled so the bar is not overwritten
            // and the panel stays visible while dragging.
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mHandler.removeMessages(MSG_FADE_OUT);
        }
    }
    private void processDragSeeking(){
        if (isSeeking()) {
            int currentProgress = getPlayProgress();
            long duration = getDuration();
            // The bar position becomes a time in milliseconds. Example: progress 250 of a 200000
            // ms video gives 250*200000/1000 = 50000 ms, shown as "00:50".
            int newProgress = (int) ((currentProgress * duration) / MAX_PROGRESS_VALUE);
            // Progress below the value at drag start shows the rewind icon; equal or above shows
            // fast-forward.
            Drawable drawable = currentProgress - startSeekPosition < 0 ? fbwDrawable : ffwDrawable;
            seekStatusTextView.setText(stringForTime(Math.abs(newProgress)));
            seekStatusImageView.setImageDrawable(drawable);
        }
    }
    private void processDragSeekFinished(){
        if (isSeeking()) {
            int currentProgress = getPlayProgress();
            long duration = getDuration();
            // Uses the same mapping as processDragSeeking, so the final seek matches the time the
            // user last saw.
            long newposition = (currentProgress * duration) / MAX_PROGRESS_VALUE;
            seekTo((int) newposition);
            Log.d("seekFinish", "seekTo:" + stringForTime((int) newposition));

            // startPlay only queues the progress message, and the handler runs it after this
            // method returns, so the loop sees mIsSeeking already cleared.
            startPlay();
            mIsSeeking = false;
            hideSeekStatusPanel();
            showLoadingArea();
            // Starts polling that keeps the loading area up until playback moves away from the
            // seek target.
            start2UpdateSeekingStatus();
            showPanelArea(DEFAULT_SHOW_TIME_OUT);
        }
    }

    private boolean isPrepared(){
        return isPrepareFinished;
    }

    private boolean isSeeking() {
        return mIsSeeking;
    }

    public interface OnGoBackClickedListener {
        void onGoBackClicked();
    }

    private boolean mIsSeeking;

    private OnGoBackClickedListener onGoBackClickedListener;


    // A horizontal drag over the video beyond the minimum distance is treated as seeking.
    private View.OnTouchListener onVideoViewTouchListener = new View.OnTouchListener() {
        // Pixels of horizontal movement from the touch-down point needed before a drag counts as a
        // seek; smaller moves stay taps.
        final float startSeekMinDistance = 40f;
        float startPos = 0;
        boolean isSeeking = false;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the x coordinate is tracked, so vertical movement never starts a seek.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startPos = event.getX();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The begin step runs once per gesture; every later move only refreshes the seek
                // label, and lifting the finger performs the seek.
                if (!isSeeking && Math.abs(event.getX() - startPos) > startSeekMinDistance) {
                    processDragSeekBegin();
                    isSeeking = true;
                }
                if (isSeeking) {
                    processDragSeeking();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (isSeeking) {
                    isSeeking = false;
                    processDragSeekFinished();
                }
            }
            // The gesture detector sees every event as well, handling single taps and moving the
            // bar through onScroll.
            return gestureDetectorCompat.onTouchEvent(event);
        }
    };
    private int getStartOffsetOfPlay(){
        // Returns the pending offset and resets it to -1 so it is used only once.
        int offset = startOffsetOfPlay;
        startOffsetOfPlay = -1;
        return offset;
    }
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the view receive the rest of the touch stream, which the
            // tap and scroll callbacks need.
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            togglePannelArea();
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int progress = progressBar.getProgress();
            // Horizontal scroll moves the bar in proportion to the view width. Example: width 1000
            // px and a 40 px drag to the right (distanceX -40) adds 40 progress units.
            progressBar.setProgress((int) (progress + (-distanceX * MAX_PROGRESS_VALUE / getWidth())));
            return false;
        }
    };

    public void setStartOffsetOfPlay(int startOffsetOfPlay) {
        this.startOffsetOfPlay = startOffsetOfPlay;
    }

    private void notifyOnGoesBack() {
        if (onGoBackClickedListener != null) {
            onGoBackClickedListener.onGoBackClicked();
        }
    }

    public void setOnGoBackClickedListener(OnGoBackClickedListener onGoBackClickedListener) {
        this.onGoBackClickedListener = onGoBackClickedListener;
    }

    public void setVideoInfoList(List<VideoInfo> videoInfoList, int startKey) {
        // The menu is updated only when both the list and the menu exist, but the fields are
        // stored either way so initRightMenu can push them later.
        if (videoInfoList != null && videoPlayerMenu != null) {
            videoPlayerMenu.setVideoInfoList(videoInfoList, startKey);
        }
        mVideoInfoList = videoInfoList;
        mStartKey = startKey;
        setVideoInfo(getVideoInfoFromList());
    }
    private VideoInfo getVideoInfoFromList() {
        // A null or empty list, or an index the list rejects, yields this placeholder built from
        // empty strings.
        VideoInfo videoInfo = new VideoInfo("", "", "");
        if (mVideoInfoList != null && mVideoInfoList.size() > 0) {
            try {
                videoInfo = mVideoInfoList.get(mStartKey);
            } catch (Exception e) {
            }
        }
        return videoInfo;
    }
    private void start2UpdateSeekingStatus(){
        mHandler.sendEmptyMessage(MSG_SEEKING);
    }
    private void updateSeekingStatusPeriodicity(){
        // While playback still reports exactly the seek target, polling continues every 200 ms; as
        // soon as the position differs or playback stops, the loading area is hidden.
        if(getCurrentPosition() == mSeekTargetPosition && isPlaying()){
            Message msg = mHandler.obtainMessage(MSG_SEEKING);
            mHandler.sendMessageDelayed(msg, 200);
        }
        else
        {
            hideLoadingArea();
        }
    }
    // Reschedules itself to run at the next whole second of playback.
    private void updateProgressPeriodicity(){
        updateProgress();
        int pos = getCurrentPosition();
        if (!isSeeking() && isPlaying()) {
            Message msg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
            // Delays until the next whole second of playback. Example: position 12345 ms gives
            // 1000 - 345 = 655 ms. The loop stops while seeking or paused.
            mHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    // The panel stays visible while the playlist drawer is open.
                    if(!isPlayListOpening()) {
                        hidePanelArea();
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    updateProgressPeriodicity();
                    break;
                case MSG_SEEKING:
                    updateSeekingStatusPeriodicity();
                    break;
                case MSG_SET_PLAY_INFO:
                    // Applies only the latest queued video, because setPlayInfoCmdDelayed removes
                    // earlier pending messages.
                    setVideoPathByVideoInfo((VideoInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    protected class OnNetworkChangedCallBack implements NetworkBroadcastReceiver.OnNetworkStatusChangedListener
    {

        @Override
        public void onNetworkStatusChanged(boolean isAirplaneMode, NetworkInfo networkInfo) {
            Log.i(TAG, "networkBroadcastReceiver is changed: isAirplaneMode" + isAirplaneMode + (networkInfo==null?"":networkInfo));
            // On any network change, a playing web video is paused with a notice unless Wi-Fi is
            // active or the user already accepted mobile data.
            if (isPlaying() && isPlayingWebVideo() && !isWifi() && !ignoreUnWifiNotice) {
                T.showLong(R.string.is_not_wifi_paused_notice);
                pause();
            }
        }
    }
}
