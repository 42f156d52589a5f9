/*
 * Plays a video on a SurfaceView by driving an android.media.MediaPlayer and passing its callbacks
 * on to IMediaPlayer listeners. Two fields carry the state: mCurrentState is what the player has
 * reached, and mTargetState is what callers asked for. mPreparedListener joins the two by starting
 * playback once preparation ends if a start was requested earlier. The surface callbacks attach or
 * detach the display separately from player creation, so setVideoURI works whether or not the
 * surface exists yet. The sizes reported by the prepared and size-changed listeners drive
 * onMeasure.
 */
package org.ralravo.wow.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video surface over android.media.MediaPlayer. setVideoURI opens the player at once (the surface is
 * attached when it exists); start() before the player is prepared is kept and done on prepare.
 * Listeners get this view's IMediaPlayer face. Background play needs a player service, which the
 * app has none of, so it is off.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private final String TAG = "IjkVideoView";

	/**
	 * These values go into mCurrentState and mTargetState; isInPlaybackState treats ERROR, IDLE
	 * and PREPARING as not ready for player calls.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;

	// Aspect ratios cycled by toggleAspectRatio: fit inside the view, or fill it.
	public static final int AR_ASPECT_FIT_PARENT = 0;
	public static final int AR_MATCH_PARENT = 1;

	private Uri mUri;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Moves to PREPARING after prepareAsync, PREPARED in onPrepared, PLAYING or PAUSED through
	 * start and pause, COMPLETED on completion, ERROR on any failure, and IDLE when the player is
	 * freed.
	 */
	private int mCurrentState = STATE_IDLE;
	/**
	 * Records what callers asked for. onPrepared starts playback when this is PLAYING, so a
	 * start() made while preparing still takes effect.
	 */
	private int mTargetState = STATE_IDLE;
	/**
	 * Zero until the player is prepared or reports a size; onMeasure skips aspect fitting while
	 * either dimension is zero.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	private int mCurrentAspectRatio = AR_ASPECT_FIT_PARENT;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;

	/**
	 * Every outside listener receives this object in place of the MediaPlayer. Its methods call
	 * back into the view, so they get the same playback-state guards.
	 */
	private final IMediaPlayer mPlayer = new IMediaPlayer() {
		@Override
		public long getDuration() {
			return IjkVideoView.this.getDuration();
		}

		@Override
		public boolean isPlaying() {
			return IjkVideoView.this.isPlaying();
		}
	};

	public IjkVideoView(Context context) {
		this(context, null);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// The layout request follows opening because the old video size still applies until the
		// new player reports its own.
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		// Frees any earlier player but keeps mTargetState, so a start() requested before the URI
		// was set is still carried out after the prepare.
		release(false);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setDataSource(getContext(), mUri);
			// When the surface does not exist yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// Set only once prepareAsync has returned; if any earlier step throws, the catch sets
			// ERROR instead.
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			Log.w(TAG, "Unable to open content: " + mUri, e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Sends an open failure down the same path as a player error, so the outside error
			// listener sees MEDIA_ERROR_UNKNOWN with extra 0.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The state is PREPARED before the outside listener runs, so getDuration and isPlaying
			// return real values inside it.
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			requestLayout();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mPlayer);
			}
			// Carries out a start() that was called while the player was still preparing.
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			requestLayout();
		}
	};

	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_COMPLETED;
			// The target is also set to COMPLETED, so a later setVideoURI does not start playback
			// until start() is called again.
			mTargetState = STATE_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mPlayer);
			}
		}
	};

	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Returns false when no outside listener handles the error. MediaPlayer then goes on
			// to call the completion listener.
			return mOnErrorListener != null && mOnErrorListener.onError(mPlayer, what, extra);
		}
	};

	MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// The info event counts as handled only if an outside listener takes it.
			return mOnInfoListener != null && mOnInfoListener.onInfo(mPlayer, what, extra);
		}
	};

	MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, percent);
			}
		}
	};

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so that openVideo can attach it to a player created later.
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaches the display once the surface is gone; the player itself is neither stopped nor
		// released here.
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/** Size as the aspect ratio says: the video's shape fitted inside the given space, or all of it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the video's own size under UNSPECIFIED and the spec's size under
		// AT_MOST or EXACTLY.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mCurrentAspectRatio == AR_ASPECT_FIT_PARENT && mVideoWidth > 0 && mVideoHeight > 0) {
			// Cross-multiplying compares the two shapes without division. For a 1920x1080 video in
			// a 1080x1920 space, 1920*1920 > 1080*1080, so the video is the wider one and the
			// height shrinks to 1080*1080/1920 = 607.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				// The video is taller than the space, or has the same shape, so the width is
				// derived from the height instead.
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public int toggleAspectRatio() {
		// With two modes this flips between 0 and 1; requestLayout makes onMeasure run again with
		// the new mode.
		mCurrentAspectRatio = (mCurrentAspectRatio + 1) % 2;
		requestLayout();
		return mCurrentAspectRatio;
	}

	/**
	 * Only PREPARED, PLAYING, PAUSED and COMPLETED pass, and only while a player exists.
	 */
	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The target is recorded even when the player isn't ready, which is what lets onPrepared
		// start later.
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		// Pausing a player that isn't running changes only the target, not mCurrentState.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** In milliseconds; -1 until the player is prepared. */
	public int getDuration() {
		// A player that isn't ready yields -1 here and 0 for the position below, rather than
		// calling into MediaPlayer.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		// A seek made before the player is prepared is dropped and is not replayed later.
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// Unlike release(false), this clears the target as well, so a pending start is
			// forgotten.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
	}

	/** Frees the player; clearTargetState also forgets a pending start. */
	public void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			// The player is reset before it is released; the target is cleared only when the
			// caller asks.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
		if (clearTargetState) {
			mTargetState = STATE_IDLE;
		}
	}

	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	/** Keeps the player going without the surface (sound only). */
	public void enterBackground() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/** Ends playback that enterBackground left running. */
	public void stopBackgroundPlay() {
		// Goes through stopPlayback, so the player is stopped and freed and both states return to
		// IDLE.
		stopPlayback();
	}
}
