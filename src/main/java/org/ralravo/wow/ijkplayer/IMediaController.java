/*
 * Interface for a media controller that a player is attached to through setMediaPlayer, anchored
 * to a view, and then shown, hidden or enabled.
 */
package org.ralravo.wow.ijkplayer;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

	public void hide();

	public boolean isShowing();

	public void setAnchorView(View view);

	public void setEnabled(boolean enabled);

	void setMediaPlayer(MediaController.MediaPlayerControl player);

	public void show();

	public void show(int timeout);
	
	public void showOnce(View view);
}
