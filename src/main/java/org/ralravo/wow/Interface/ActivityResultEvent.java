package org.ralravo.wow.Interface;

import android.content.Intent;

/**
 * Receives an activity result that the hosting activity hands on to a page.
 */
public interface ActivityResultEvent {
	/**
	 * The arguments are passed on as the hosting activity received them.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
