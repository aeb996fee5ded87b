package com.dralatix.quickstart.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralatix.stubserver.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client against the local server on any free port: a reply whose "error" is not null and a
 * reply that is not JSON both fail the call.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONRPCHttpClientTest {

	private StubServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = StubServer.start(0);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void aReplyWithAnErrorFailsWithTheServersError() throws Exception {
		JSONRPCClient client = JSONRPCClient.create(mServer.getRpcUrl() + "/pharma2014/1");
		JSONObject result = (JSONObject) client.call("login", "anna", "anna2014", "", "0", null, null);
		assertTrue(result.has("token"));
		try {
			client.call("login", "anna", "wrong", "", "0", null, null);
			fail("a refused login must fail");
		} catch (JSONRPCException e) {
			assertTrue(e.getCause() instanceof JSONRPCException);
			assertEquals(401, new JSONObject(e.getCause().getMessage()).getInt("code"));
		}
	}

	@Test
	public void aReplyThatIsNotJsonFails() throws Exception {
		try {
			JSONRPCClient.create(mServer.getBaseUrl() + "/files/welcome.html").call("login", "anna", "anna2014");
			fail("an HTML reply must fail");
		} catch (JSONRPCException e) {
			assertTrue(e.getCause() instanceof JSONException);
		}
	}
}
