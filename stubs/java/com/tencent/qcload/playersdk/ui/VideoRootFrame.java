// Stand-in for the Tencent cloud video player's VideoRootFrame view (not served by any registry).
// A plain FrameLayout: it takes the list of videos to play and reports its play states to the
// listener (on the main thread), but decodes and draws no video. It has no controls of its own,
// so it never goes fullscreen by itself and never calls the fullscreen handler.
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {

	/** Opening the video (the app shows its loading view for this state). */
	public static final int STATE_PREPARING = 2;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_PAUSED = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerListener listener;
	private List<VideoInfo> videos;
	private boolean playing;

	public VideoRootFrame(Context context) {
		super(context);
	}

	public VideoRootFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	/** There is no fullscreen control here, so the handler is never called. */
	public void setToggleFullScreenHandler(UiChangeInterface handler) {
	}

	public boolean isFullScreen() {
		return false;
	}

	/** Starts the first video of the list. */
	public void play(List<VideoInfo> videos) {
		if (videos == null || videos.isEmpty() || TextUtils.isEmpty(videos.get(0).url)) {
			report(new IllegalArgumentException("no video to play"));
			return;
		}
		this.videos = videos;
		playing = true;
		report(STATE_PREPARING);
		report(STATE_PLAYING);
	}

	/** Goes on with the video given last, if it is paused. */
	public void play() {
		if (videos != null && !playing) {
			playing = true;
			report(STATE_PLAYING);
		}
	}

	public void pause() {
		if (videos != null && playing) {
			playing = false;
			report(STATE_PAUSED);
		}
	}

	/** Drops the video list and any state report not yet delivered. */
	public void release() {
		videos = null;
		playing = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void report(final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStateChanged(state);
				}
			}
		});
	}

	private void report(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(e);
				}
			}
		});
	}
}
