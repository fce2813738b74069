/*
 * Records a spoken lesson request, lets the user play it back, and uploads it for the chosen
 * lesson template. After the views are bound, initAudioMachine creates an AudioMachine, wires its
 * error, progress, volume and finish callbacks, and puts the UI in the idle state. setUIStatus is
 * the state machine. Each state sets whether the submit and discard buttons are checked, sets the
 * status image level, and picks the action the circular progress bar runs when tapped. Submitting
 * sends the recorded file Base64-encoded on a background thread and returns to the previous page
 * on success; leaving the page releases the AudioMachine.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.CircleProgressBar;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.AudioMachine;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.Utility;
import com.evlanix.valtevo.view.WebViewNoticePopupDialog;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@EFragment
public class CreateNewUploadAudioPage extends ActionBarPage {

	/**
	 * Storage key whose stored long decides whether the notice opens on resume; the same key is
	 * also handed to the notice dialog.
	 */
	private static final String NOTICE_KEY_STRING = "CreateNewUploadAudioPage_notice_key";

	/**
	 * UI states handled by setUIStatus; each one fixes what a tap on the progress bar does.
	 */
	static final int STATE_IDLE = 0;
	static final int STATE_RECORDING = 1;
	static final int STATE_RECORD_FINISHED = 2;
	static final int STATE_PLAYING = 3;
	static final int STATE_PLAY_PAUSED = 4;
	static final int STATE_PLAY_FINISHED = 5;
	
	private AudioMachine mAudioMachine;

	private ClipDrawable volumeClipDrawable;

	private LevelListDrawable audioStatusDrawable;

	private JSONObject lessonDetailesJsonObject;

	@ViewById
	CircleProgressBar iconCircleProgressBar;

	@ViewById
	ImageView volumeImageView;

	@ViewById
	ImageView audioStatusImageView;

	@ViewById
	TextView audioTextView;

	@ViewById
	CheckableImageView submitAudio;
	
	@ViewById
	CheckableImageView discardAudio;

	public CreateNewUploadAudioPage() {
		super();
		// Uses the action bar layout with a right image button, whose click opens the notice.
		mActionBarLayoutId = R.layout.action_bar_with_right_button;
		mRightImageButtonResourceId = R.drawable.action_bar_right_image_growth_center_tips;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_lesson_submit_audio, null);
		return rootView;
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.new_lesson_submit_title);
		super.onSetuptActionBar(actionBar);
	}
	
	@Override
	protected void onAciontBarRightButtonClicked(View imageView) {
		showNotice();
	}
	
	@Override
	public void onResumePage() {
		super.onResumePage();
		
		// The notice opens on every resume until a nonzero value is stored under
		// NOTICE_KEY_STRING.
		if (isNeedToShowNotice()){
			showNotice();
		}
	}

	public void setLessonTemplateJsonObject(JSONObject jsonObject){
		lessonDetailesJsonObject = jsonObject;
		// Refreshes the text at once if the views are already bound; otherwise initAudioMachine
		// shows it after binding, so either call order works.
		updateAudioTextContent();
	}
	
	private boolean isNeedToShowNotice(){
		long noticeLastExecuteTime = BasicStorageFactory.instance().getStorage().getLong(NOTICE_KEY_STRING, 0);
		// A missing key reads as the default 0, so a first visit shows the notice.
		return noticeLastExecuteTime == 0;
	}

	private void showNotice(){
		WebViewNoticePopupDialog noticeDialog = new WebViewNoticePopupDialog(R.string.new_lesson_submit_notice_title, "/mobile/docs/submit_request.html", R.string.new_lesson_submit_notice_checkbox_title, NOTICE_KEY_STRING);
		noticeDialog.doModal();
	}

	@AfterViews
	protected void initAudioMachine() {
		mAudioMachine = new AudioMachine();
		
		mAudioMachine.setOnErrorListener(new AudioMachine.OnErrorListener() {

			@Override
			public void onError(int errno) {
				if (getActivity() != null){
					// Skipped once the page is detached from its activity.
					T.showLong("操作失败:" + errno);
				}
			}
		});
		
		mAudioMachine.setOnUpdatePlayingPostionListener(new AudioMachine.OnUpdateStatusPostionListener() {
			
			@Override
			public void onUpdatePlayingPostion(float precentage) {
				iconCircleProgressBar.setProgress(precentage);
			}
			
			@Override
			public void onPlayFinished() {
				setUIStatus(STATE_PLAY_FINISHED);
			}

			@Override
			public void onRecordFinished() {
				setUIStatus(STATE_RECORD_FINISHED);
			}

			@Override
			public void onUpdateVolume(float volume) {
				setVolumn(volume);
			}
		});
		
		// setUIStatus dereferences the bound views, so the state machine can only start here,
		// after view injection.
		setUIStatus(STATE_IDLE);

		updateAudioTextContent();

		// The meter and status drawables are cached only once the image views exist; the setters
		// below ignore calls made before then.
		getVolumeDrawable();

		getAudioStatusDrawable();
	}

	private void getAudioStatusDrawable() {
		if (audioStatusImageView != null){
			audioStatusDrawable = (LevelListDrawable) audioStatusImageView.getDrawable();
		}
	}

	private void setAudioStatusDrawable(int level) {
		if (audioStatusDrawable != null){
			// The states only pass levels 0 to 3, which the modulo leaves unchanged.
			audioStatusDrawable.setLevel(level % 4);
		}
	}

	private void getVolumeDrawable() {
		if (volumeImageView != null){
			volumeClipDrawable = (ClipDrawable) volumeImageView.getDrawable();
		}
	}
	
	private void setVolumn(final float volume) {
		if (volumeClipDrawable != null){
			// Volumes at or below 60 give no bar. For volume 70 the display value is (70 - 60) * 3
			// = 30 and the clip level is 3000. setVolumn(0) gives -180, clamped to 0, which
			// empties the meter. ClipDrawable levels run from 0 to 10000, reached at a volume of
			// about 93.3.
			float displayVolume = (volume - 60) * 3;
			displayVolume = displayVolume < 0 ? 0 : displayVolume;
			volumeClipDrawable.setLevel((int) (displayVolume * 100));
		}
	}

	private void updateAudioTextContent() {
		if (audioTextView != null){
			audioTextView.setText(getAudioText());
		}
	}
	
	private int getLessonTemplateID(){
	    // -1 when no template is set or it has no "id" field; the value goes into the upload
	    // request unchanged.
	    return lessonDetailesJsonObject == null ? -1 : lessonDetailesJsonObject.optInt("id", -1);
	}
	
	private CharSequence getAudioText(){
		// optString returns an empty string when the field is absent.
		return lessonDetailesJsonObject == null ? "" : lessonDetailesJsonObject.optString("request_audio_txt");
	}
	
	private void setUIStatus(int status_id) {

		switch (status_id) {

			case STATE_IDLE:

				submitAudio.setChecked(false);
				discardAudio.setChecked(false);

				setAudioStatusDrawable(0);
				iconCircleProgressBar.setProgress(0);
				iconCircleProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doStartRecord();
					}
				});


				break;
			case STATE_RECORDING:

				submitAudio.setChecked(false);
				discardAudio.setChecked(false);

				setAudioStatusDrawable(1);
				iconCircleProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doStopRecord();
					}
				});
				

				break;
			case STATE_RECORD_FINISHED:

				// Submit and discard are checked only in this state, the paused state and the
				// play-finished state.
				submitAudio.setChecked(true);
				discardAudio.setChecked(true);

				// Clears the meter level left over from recording, as the setVolumn arithmetic
				// gives 0 for this input.
				setVolumn(0);
				setAudioStatusDrawable(2);
				iconCircleProgressBar.setProgress(0);
				iconCircleProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doPlayback();
					}
				});


				break;
			case STATE_PLAYING:

				submitAudio.setChecked(false);
				discardAudio.setChecked(false);

				setAudioStatusDrawable(3);
				// While playing, a tap pauses; in the paused state a tap resumes, and after
				// playback finishes a tap plays again via doPlayback.
				iconCircleProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doPausePlayback();
					}
				});


				break;
			case STATE_PLAY_PAUSED:

				submitAudio.setChecked(true);
				discardAudio.setChecked(true);

				setAudioStatusDrawable(2);
				iconCircleProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doResumePlayback();
					}
				});


				break;
			case STATE_PLAY_FINISHED:

				submitAudio.setChecked(true);
				discardAudio.setChecked(true);

				iconCircleProgressBar.setProgress(0);
				setAudioStatusDrawable(2);
				iconCircleProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doPlayback();
					}
				});


				break;
			default:
				break;
			}

	}

	protected void doPlayback() {
		mAudioMachine.playBack();
		setUIStatus(STATE_PLAYING);
	}

	protected void doResumePlayback() {
		mAudioMachine.resumePlay();
		setUIStatus(STATE_PLAYING);
	}

	protected void doPausePlayback() {
		mAudioMachine.pausePlay();
		setUIStatus(STATE_PLAY_PAUSED);
	}

	protected void doStopPlayback() {
		mAudioMachine.stopPlay();
		setUIStatus(STATE_PLAY_FINISHED);
	}
	
	@Click(R.id.record_delete)
	protected void doDiscard() {
		doRequestAndDiscard();
	}

	private void doRequestAndDiscard() {
		CommonSelectorDialog confirmDialog = new CommonSelectorDialog( R.string.new_lesson_delete_audio_confirmation);
		// The state resets to idle only when the AudioMachine reports that the discard succeeded;
		// otherwise the UI stays as it was.
		if (confirmDialog.doModal() == R.id.positiveButton) {
			if (mAudioMachine.disCard()) {
				setUIStatus(STATE_IDLE);			
			}
		}
	}

	@Click(R.id.record_submit)
	protected void doSubmit() {
		File audioFile = mAudioMachine.getAudioFile();
		// Nothing happens without an existing recorded file, so a tap before recording shows no
		// dialog.
		if (audioFile != null && audioFile.exists()) {
			CommonSelectorDialog confirmDialog = new CommonSelectorDialog(R.string.new_lesson_submit_confirmation);
			if (confirmDialog.doModal() == R.id.positiveButton) {
				uploadAudioFile();
			}
		}
	}
	
	@Background
	protected void uploadAudioFile(){
		File audioFile = mAudioMachine.getAudioFile();
		try{
			// Encoding happens before the progress window opens; a failure here still reaches the
			// catch block, which hides the window and reports failure.
			String base64Data = Utility.getBase64FromFile(audioFile);
			int template_id = getLessonTemplateID();
	
			ProgressWindowHelper.showProgressWindow();
			// The argument array carries the template ID, the Base64 audio and the format tag
			// "amr" alongside fixed values.
			DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(MyLessonRequest.class, "requestTeaching", new Object[]{template_id, 3, base64Data, "amr", true}, WebTaskListener.sDefault, "onProcessTaskMessage", -1L, false, true);
			// Only a JSONObject reply whose "code" is 0 counts as success. A null result, another
			// data type or any other code shows the failure message. A reply with no "code" field
			// reads as 0 through optInt.
			if (result != null && result.getData() instanceof JSONObject){
			    JSONObject jsonObject = (JSONObject) result.getData();
			    int code = jsonObject.optInt("code");
			    if (code == 0){
			    	ProgressWindowHelper.hideProgressWindow();
					T.showLong(R.string.upload_audio_success);
			    	EventBus.getDefault().post(new Events.OnMyLessonStatusChangedEvent(1));
			    	PageActivity.goPreviousPage();
			    }
			    else{
			    	ProgressWindowHelper.hideProgressWindow();
					T.showLong(R.string.upload_audio_failed);
			    }
			}
			else{
				ProgressWindowHelper.hideProgressWindow();
				T.showLong(R.string.upload_audio_failed);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			ProgressWindowHelper.hideProgressWindow();
			T.showLong(R.string.upload_audio_failed);
		}
		
	}

	@Click(R.id.audio_status_image_view)
	protected void doStartRecord() {
		// Also bound to clicks on the status image. If recording fails to start, the UI returns to
		// idle and shows an error message.
		if (mAudioMachine.startRecord()) {
			setUIStatus(STATE_RECORDING);
		} else {
			setUIStatus(STATE_IDLE);
			T.showLong(R.string.my_lesson_create_record_uninitialized);
		}
	}

	protected void doStopRecord() {
		mAudioMachine.stopRecord();
		setUIStatus(STATE_RECORD_FINISHED);
	}

	@Override
	public boolean onGoPreviousPage() {
		// Releases the AudioMachine before the base class handles back navigation.
		mAudioMachine.release();
		return super.onGoPreviousPage();
	}

}
