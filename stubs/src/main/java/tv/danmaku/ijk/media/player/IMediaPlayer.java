// Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer): the
// members the app calls, with its listener interfaces; org.ralravo.wow.ijkplayer.IjkVideoView
// implements it over android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	long getDuration();

	boolean isPlaying();

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
