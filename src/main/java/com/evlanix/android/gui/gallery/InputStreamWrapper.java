/*
 * Counts the bytes that actually pass through a buffered stream and reports to an optional
 * listener the share of an expected total that has been read. read(), read(byte[], int, int) and
 * skip each add what they consumed to one running count in onBytesLoaded. That method calls the
 * listener at most once per whole percent. Bytes read before a listener is set still count toward
 * later reports.
 */
package com.evlanix.android.gui.gallery;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream that reports how much of an expected total has been read, e.g. to show the
 * progress of a download while it is decoded.
 */
public class InputStreamWrapper extends BufferedInputStream {

	public interface InputStreamProgressListener {
		/** progressValue is bytesLoaded / bytesTotal, at most 1. */
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}

	private final long mTotalBytes;
	private long mBytesLoaded = 0;
	/**
	 * Starts at -1, so the first report, even at 0 percent, differs and is sent.
	 */
	private int mLastPercent = -1;
	private InputStreamProgressListener mListener;

	public InputStreamWrapper(InputStream in, int bufferSize, long totalBytes) {
		super(in, bufferSize);
		mTotalBytes = totalBytes;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		mListener = listener;
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			onBytesLoaded(1);
		}
		return b;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		if (n > 0) {
			onBytesLoaded(n);
		}
		return n;
	}

	@Override
	public synchronized long skip(long count) throws IOException {
		long n = super.skip(count);
		if (n > 0) {
			onBytesLoaded(n);
		}
		return n;
	}

	private void onBytesLoaded(long n) {
		mBytesLoaded += n;
		// A total of zero or less never reaches the listener, since no share can be formed, but
		// the count still grows.
		if (mListener == null || mTotalBytes <= 0) {
			return;
		}
		// Capped because the stream may yield more than the total: 1200 bytes of an expected 1000
		// reports 1.0.
		float progress = Math.min(1f, (float) mBytesLoaded / mTotalBytes);
		// Reported once per whole percent, not on every read.
		int percent = (int) (progress * 100);
		if (percent != mLastPercent) {
			mLastPercent = percent;
			mListener.onProgress(progress, mBytesLoaded, mTotalBytes);
		}
	}
}
