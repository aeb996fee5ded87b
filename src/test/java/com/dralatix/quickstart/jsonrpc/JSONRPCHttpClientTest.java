/*
 * Calls the JSON-RPC client against a StubServer on a fresh port, started before and stopped after
 * each test. It asks for a static HTML file as though it were an RPC endpoint and expects the
 * parse failure to come back wrapped in JSONRPCException.
 */
package com.dralatix.quickstart.jsonrpc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralatix.stubserver.StubServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client against the local server on any free port: a reply that is not JSON fails the call.
 * (A reply whose "error" is set fails the login in ApplicationStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class JSONRPCHttpClientTest {

	private StubServer mServer;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick any free port; getBaseUrl reports the one chosen.
		mServer = StubServer.start(0);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void aReplyThatIsNotJsonFails() throws Exception {
		try {
			// welcome.html answers with HTML, so the parse must fail.
			JSONRPCClient.create(mServer.getBaseUrl() + "/files/welcome.html").call("login", "anna", "anna2014");
			fail("an HTML reply must fail");
		} catch (JSONRPCException e) {
			// The cause must be the JSONException from parsing, not a network error.
			assertTrue(e.getCause() instanceof JSONException);
		}
	}
}
