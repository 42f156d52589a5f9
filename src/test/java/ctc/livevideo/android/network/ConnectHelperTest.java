/*
 * Robolectric test of the marker strings ConnectHelper.httpGet returns in place of a body for
 * three kinds of failure, and of the network-error string doUserAuth gives when the device reports
 * no active network.
 */
package ctc.livevideo.android.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.TestSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The markers ConnectHelper answers with on failure, and what the requests make of them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectHelperTest {

	@Test
	public void failuresGiveTheirMarkers() throws Exception {
		TestSupport.server();
		// The server is reachable but its answer to this stop request counts as a failure, which
		// gives the response marker.
		assertEquals("Response Exception", ConnectHelper.httpGet(StubServer.baseUrl() + "live/LiveStop.aspx",
				Collections.singletonMap("pubUrl", "tcp://127.0.0.1:1/1"), 5));
		// This socket listens but nothing ever replies, so the short timeout argument of 1 runs
		// out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertEquals("Connection Timeout", ConnectHelper.httpGet("http://127.0.0.1:" + silent.getLocalPort() + "/", null, 1));
		}
		int closed;
		// Binding a port and closing it at once leaves a port nothing listens on, so the
		// connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		assertEquals("Network Exception", ConnectHelper.httpGet("http://127.0.0.1:" + closed + "/", null, 5));
	}

	@Test
	public void withoutNetworkJstrdReportsANetworkError() {
		Context context = RuntimeEnvironment.getApplication();
		// Null active network info makes the app see no connection; the result is the prefixed
		// network-error string.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(NetworkRequest.ERROR_PERFIX + NetworkRequest.NETWORK_EXCEPTION,
				JstrdNetworkRequest.doUserAuth("http://127.0.0.1:1/live/LiveAuth.aspx", context));
	}
}
