/*
 * Robolectric test that writes a user through UserDataManager, reads the map back, then clears it
 * and checks that the HasData entry reads "false".
 */
package ctc.livevideo.android.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored user of the live library: written, read back, cleared. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {

	@Test
	public void writesReadsAndClearsTheUser() {
		Context context = RuntimeEnvironment.getApplication();
		// The username is given with surrounding spaces; the read-back value is expected without
		// them.
		UserDataManager.writeUserData(context, " 13800000001 ", "pass1111");
		Map<String, String> user = UserDataManager.readUserData(context);
		assertEquals("true", user.get(UserDataManager.KEY_HasData));
		assertEquals("13800000001", user.get(UserDataManager.KEY_Username));
		assertEquals("pass1111", user.get(UserDataManager.KEY_Password));

		UserDataManager.clearUserData(context);
		assertEquals("false", UserDataManager.readUserData(context).get(UserDataManager.KEY_HasData));
	}
}
