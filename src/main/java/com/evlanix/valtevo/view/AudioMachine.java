/*
 * Records microphone audio into an AMR-NB file created through WebResourceCache and plays the
 * latest recording back with MediaPlayer. startRecord prepares a fresh MediaRecorder on a randomly
 * named file and starts the shared UpdateProgress runnable. That runnable polls on a Handler and
 * reports the elapsed fraction and loudness while recording, or the playback fraction while
 * playing. The playback methods all act on mAudioFile, the file from the last recording. Recording
 * and playing exclude each other, and calls in the wrong state go to OnErrorListener instead of
 * throwing. release frees both native objects, and disCard deletes the file when idle.
 */
package com.evlanix.valtevo.view;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.evlanix.valtevo.cache.WebResourceCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class AudioMachine {
	private static final String TAG = "AudioMachine";
	static final String FILE_HEADER = "Audio-";
	static final String AMR_FILE_SUFFIX = ".amr";
	/**
	 * Two minutes in milliseconds; it is both the default for maxLength and the upper bound that
	 * setMaxLength accepts.
	 */
	static final int sMaxDuration = 120 * 1000;
	static int sAudioChannelCount = 1;
	static int sAudioSource = MediaRecorder.AudioSource.MIC;
	static int sAudioFormat = MediaRecorder.OutputFormat.AMR_NB;
	static int sAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
	/**
	 * Used as both divisor and threshold in getVolume, so the amplitude is read against 1 and any
	 * amplitude above 1 gives a positive decibel value.
	 */
	private static final double BASE = 1;

	OnErrorListener mOnErrorListener;
	OnUpdateStatusPostionListener mListener;
	MediaPlayer mPlayer;
	/**
	 * Passed to the recorder through setMaxDuration, and also used by UpdateProgress as the
	 * denominator for recording progress and as its own stop time.
	 */
	int maxLength = sMaxDuration;
	/**
	 * One runnable serves recording and playback; its Handler is created with the no-argument
	 * constructor, so it posts to the Looper of the thread that constructs this AudioMachine.
	 */
	private UpdateProgress mUpdateProgress = new UpdateProgress();

	/**
	 * Codes for this class's own failures; the same OnErrorListener also receives the raw what
	 * values from the MediaRecorder and MediaPlayer error callbacks, so receivers see both kinds.
	 */
	public final static class ErrCode {
		public final static int ERR_INIT_PLAYER_FAILED = 1000;
		public final static int ERR_IN_RECORDING = 1001;
		public final static int ERR_IN_PLAYING = 1002;
		public final static int ERR_ILLEGAL_STATE = 1003;
		public final static int ERR_INIT_RECODER_FAILED = 1004;
	}

	public interface OnUpdateStatusPostionListener {
		/**
		 * Receives a fraction in both modes: elapsed time over maxLength while recording, and
		 * position over duration while playing.
		 */
		public void onUpdatePlayingPostion(float progress);

		public void onRecordFinished();

		public void onPlayFinished();

		public void onUpdateVolume(float decibel);
	}

	public interface OnErrorListener {
		public void onError(int errcode);
	}

	// ////////////////////////////////////////////////////////////////////
	// 录音相关
	// ////////////////////////////////////////////////////////////////////
	String mAudioPath = null;
	MediaRecorder mRecorder = null;
	File mAudioFile = null;
	boolean mIsRecording = false;

	public boolean startRecord() {
		boolean flag = true;

		// A recorder cannot start while either device is busy, so the call fails at once and
		// reports ERR_ILLEGAL_STATE.
		if (isPlaying() || isRecording()) {
			flag = false;
			notifyError(ErrCode.ERR_ILLEGAL_STATE);
		} else {
			// 初始化MediaRecorder
			boolean isOK = initMediaRecorder();

			if (isOK && !isPlaying()) {
				try {
					mRecorder.start();
					mIsRecording = true;
					mUpdateProgress.start();
				} catch (Exception e) {
					flag = false;
					e.printStackTrace();
				}

			} else {
				flag = false;
				notifyError(ErrCode.ERR_INIT_RECODER_FAILED);
			}
		}

		return flag;
	}

	public void stopRecord() {
		try {
			// The flag is cleared first so the polling runnable stops reposting on its next tick;
			// exceptions from stop, such as when too little data was captured or mRecorder is
			// null, are printed and swallowed.
			mIsRecording = false;
			mRecorder.stop();
			mRecorder.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * Each call makes a new uniquely named file and a new recorder; mAudioFile is replaced even if
	 * a later step throws, and any failure returns false so startRecord reports
	 * ERR_INIT_RECODER_FAILED.
	 */
	private boolean initMediaRecorder() {
		boolean isInitOK = true;

		try {
			mAudioPath = getRandomFileName();
			mAudioFile = WebResourceCache.sTheOne.createFile(mAudioPath, true);
			mRecorder = getMediaRecorder();
			mRecorder.setOutputFile(new FileOutputStream(mAudioFile).getFD());
			mRecorder.prepare();

		} catch (Exception e) {
			isInitOK = false;
		}

		return isInitOK;

	}

	private MediaRecorder getMediaRecorder() {
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioChannels(sAudioChannelCount);
		// MediaRecorder requires the source before the output format and the format before the
		// encoder, otherwise it throws IllegalStateException.
		recorder.setAudioSource(sAudioSource);
		recorder.setOutputFormat(sAudioFormat);
		recorder.setAudioEncoder(sAudioEncoder);
		recorder.setMaxDuration(maxLength);

		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				// Clearing the flag ends the polling chain; the listener gets the recorder's raw
				// what code rather than an ErrCode.
				mIsRecording = false;
				notifyError(what);
				Log.d(TAG, "onError: [what]" + what);
			}
		});
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// At either limit the recorder stops itself; the flag is cleared and the listener is told here.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
					mIsRecording = false;
					notiRecordEnd();
				}
				Log.d(TAG, "onInfo: [what]" + what);
			}
		});
		return recorder;
	}

	/**
	 * getMaxAmplitude returns the peak since its previous call, so each 100 ms poll measures only
	 * that interval. For example, a peak of 1000 gives 20·log10(1000) = 60 dB, while a peak of 0
	 * or 1 gives 0.
	 */
	private float getVolume() {
		float decibel = 0;

		if (mRecorder != null) {

			// 录制音量
			double ratio = mRecorder.getMaxAmplitude() / BASE;

			if (ratio > BASE) {
				// 声音的分贝公式：
				decibel = (float) (20 * Math.log10(ratio));
			}
		}

		return decibel;
	}

	/**
	 * Divides position by duration in milliseconds, so 1500 of 6000 gives 0.25; any exception,
	 * such as a null player, leaves the result at 0.
	 */
	private float getPlayProgress() {
		float progress = 0.0f;

		try {
			progress = (1.0f * mPlayer.getCurrentPosition()) / mPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return progress;
	}

	/**
	 * The first tick runs 20 ms after start. Recording then repeats every 100 ms and playback
	 * every 200 ms, and the chain ends once neither state holds or no listener is set.
	 */
	public class UpdateProgress implements Runnable {
		private Handler mHandle = new Handler();
		private long startTime = 0;

		public void start() {
			startTime = System.currentTimeMillis();
			mHandle.postDelayed(this, 20);
		}

		@Override
		public void run() {
			if (isRecording()) {
				notifyRecordingPosition();
			} else if (isPlaying()) {
				notifyPlayingPosition();
			}
		}

		private void notifyRecordingPosition() {
			if (mListener != null) {
				// With maxLength 60000, after 15000 ms this reports 0.25; this wall-clock cutoff
				// runs alongside the recorder's own duration limit handled in onInfo.
				long timePast = System.currentTimeMillis() - startTime;
				mListener.onUpdatePlayingPostion(1.0f * timePast / maxLength);
				mListener.onUpdateVolume(getVolume());

				if (1.0f * timePast >= maxLength) {
					stopRecord();
					mListener.onRecordFinished();
				} else {
					mHandle.postDelayed(this, 100);
				}
			}
		}

		private void notifyPlayingPosition() {
			if (mListener != null) {
				mListener.onUpdatePlayingPostion(getPlayProgress());
				mHandle.postDelayed(this, 200);
			}
		}
	}

	private String getRandomFileName() {
		// Produces names of the form Audio-<random UUID>.amr, so each recording gets its own file.
		return FILE_HEADER + UUID.randomUUID().toString() + AMR_FILE_SUFFIX;
	}

	// ////////////////////////////////////////////////////////////////////
	// 播放相关
	// ////////////////////////////////////////////////////////////////////

	public boolean playBack() {
		boolean isPlayOK = true;

		// A missing recording is reported with the same ERR_IN_RECORDING code as a recording in
		// progress.
		if (mAudioFile == null || isRecording()) {
			notifyError(ErrCode.ERR_IN_RECORDING);
			isPlayOK = false;
		} else {
			try {
				// initMediaPlayer releases any previous player before building a new one from this
				// file descriptor.
				isPlayOK = initMediaPlayer(new FileInputStream(getAudioFile()).getFD());
				if (isPlayOK && mPlayer != null) {
					mPlayer.start();
					mUpdateProgress.start();
				} else {
					isPlayOK = false;
					notifyError(ErrCode.ERR_INIT_PLAYER_FAILED);
				}
			} catch (Throwable e) {
				isPlayOK = false;
				e.printStackTrace();
			}
		}

		return isPlayOK;
	}

	public void pausePlay() {
		// Pausing makes isPlaying false, so the progress chain stops at its next tick; resumePlay
		// restarts it.
		if (mPlayer == null || isPlaying() == false) {
			notifyError(ErrCode.ERR_ILLEGAL_STATE);
		} else {
			try {
				mPlayer.pause();
			} catch (Exception e) {
			}
		}
	}

	public void resumePlay() {
		if (mPlayer == null || isPlaying() == true) {
			notifyError(ErrCode.ERR_ILLEGAL_STATE);
		} else {
			try {
				mPlayer.start();
				mUpdateProgress.start();
			} catch (Exception e) {
			}
		}
	}

	public void stopPlay() {
		// Only a player that is actually playing can be stopped; a paused player is reported as
		// ERR_ILLEGAL_STATE and kept.
		if (mPlayer == null || isPlaying() == false) {
			notifyError(ErrCode.ERR_ILLEGAL_STATE);
		} else {
			try {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {
			}
		}
	}

	public boolean isPlaying() {
		return (mPlayer == null) ? false : mPlayer.isPlaying();
	}

	/**
	 * Duration in milliseconds, or 0 when no player exists.
	 */
	public int getDuration() {
		return (mPlayer != null) ? mPlayer.getDuration() : 0;
	}

	public void release() {
		// After release, startRecord and playBack still work because each builds new native
		// objects.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public File getAudioFile() {
		return mAudioFile;
	}

	/**
	 * Returns false only when busy; with no file it returns true and does nothing, and the result
	 * of delete is ignored.
	 */
	public boolean disCard() {
		boolean flag = true;
		if (isRecording() || isPlaying()) {
			flag = false;
		} else if (mAudioFile != null) {
			mAudioFile.delete();
			mAudioFile = null;
		}

		return flag;
	}

	// ////////////////////////////////////////////////////////////////////
	// private functions
	// ////////////////////////////////////////////////////////////////////
	private boolean initMediaPlayer(FileDescriptor fileDescriptor) {
		boolean isInitOK = true;

		try {
			// The old native player is released before the field is overwritten.
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(fileDescriptor);
			mPlayer.setVolume(1, 1);
			// prepare runs synchronously, so the player is ready before playBack calls start.
			mPlayer.prepare();
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d(TAG, "onError: [what]" + what);
					notifyError(what);
					// Returning false makes MediaPlayer call the completion listener next, so an
					// error also produces onPlayFinished.
					return false;
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					notiPlayEnd();
				}
			});
		} catch (Throwable e) {
			// A null player makes playBack report ERR_INIT_PLAYER_FAILED.
			mPlayer = null;
			isInitOK = false;
			e.printStackTrace();
		}

		return isInitOK;
	}

	private void notifyError(int errcode) {
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(errcode);
		}
	}

	private void notiPlayEnd() {
		if (mListener != null) {
			mListener.onPlayFinished();
		}
	}

	private void notiRecordEnd() {
		if (mListener != null) {
			mListener.onRecordFinished();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// public field settings && setters and getters
	// ////////////////////////////////////////////////////////////////////
	public void setMaxLength(int maxLength) {
		// make sure that the max length on range [2000, sMaxDuration] ms
		this.maxLength = (maxLength >= 2000 && maxLength <= sMaxDuration) ? maxLength : sMaxDuration;
	}

	/**
	 * The same listener gets recording and playback progress and both finish events; null silences
	 * them all.
	 */
	public void setOnUpdatePlayingPostionListener(OnUpdateStatusPostionListener onUpdatePlayingPostionListener) {
		this.mListener = onUpdatePlayingPostionListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.mOnErrorListener = onErrorListener;
	}
}
