/*
 * Sends account requests to a stub server that is stopped, answers with non-JSON, or answers with
 * errors, and checks the response code and error text each one comes back with. Sign-in runs
 * asynchronously and reports by broadcast, so its test waits for the broadcast; the other requests
 * are run directly with execute.
 */
package com.solvidor.infrastructure.network;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.AccountRequest;
import com.solvidor.account.AccountResponse;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.stub.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The network layer's error paths, as the account requests meet them. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    @Test
    public void noReplyIsANetworkErrorForTheCaller() throws Exception {
        // A server is started and stopped at once, so nothing answers the request.
        AppFixture.startServer().stop();
        List<SignInResponse> results = new ArrayList<>();
        // Sign-in's result arrives by broadcast, so a listener collects it.
        BroadcastHelper.register(RuntimeEnvironment.getApplication(), AccountManager2.ACTION_SIGN_IN, (response, extra) -> results.add(response));

        AccountManager2.getInstance().signIn(RuntimeEnvironment.getApplication(), "ann@example.com", "Secret123");
        // The result comes from another thread, so the test waits until one is present.
        AppFixture.waitFor(() -> !results.isEmpty());
        assertEquals(SignInResponse.NetworkError, results.get(0));
    }

    @Test
    public void anOkReplyThatIsNoJsonIsAnInvalidResponse() throws Exception {
        StubServer server = AppFixture.startServer();
        // A 200 reply with an HTML body cannot be read as JSON, which should turn it into
        // Invalid_Response despite the OK status.
        server.handle("/3/garbled", r -> new StubServer.Reply(200, "text/html", "<html>".getBytes(StandardCharsets.UTF_8)));
        AccountResponse response = new AccountRequest("Garbled", HttpMethod.GET, "3/garbled", null).execute();
        server.stop();
        assertEquals(HttpResponseCode.Invalid_Response, response.getResponseCode());
        assertFalse(response.isOK());
    }

    @Test
    public void anErrorReplyGivesTheServersCodeOrAGeneralError() throws Exception {
        StubServer server = AppFixture.startServer();
        // Three replies: a known error code under 423, an unknown code under 502, and a plain-text
        // 403 with no error body.
        server.handle("/3/locked", r -> StubServer.error(423, "AccountLocked"));
        server.handle("/3/odd", r -> StubServer.error(502, "NoSuchCode"));
        server.handle("/3/bare", r -> new StubServer.Reply(403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8)));
        AccountResponse locked = new AccountRequest("Locked", HttpMethod.POST, "3/locked", null).execute();
        AccountResponse odd = new AccountRequest("Odd", HttpMethod.GET, "3/odd", null).execute();
        AccountResponse bare = new AccountRequest("Bare", HttpMethod.GET, "3/bare", null).execute();
        server.stop();

        // Codes come back as categories, not echoes: 423 becomes Bad_Request_400 and 502 becomes
        // Server_Internal_Error_500, while 403 keeps Forbidden_403.
        assertEquals(HttpResponseCode.Bad_Request_400, locked.getResponseCode());
        // The error text of the body maps to SignInResponse, and the unknown "NoSuchCode" falls
        // back to GeneralError.
        assertEquals(SignInResponse.AccountLocked, SignInResponse.fromCode(locked.getError()));
        assertEquals(HttpResponseCode.Server_Internal_Error_500, odd.getResponseCode());
        assertEquals(SignInResponse.GeneralError, SignInResponse.fromCode(odd.getError()));
        assertEquals(HttpResponseCode.Forbidden_403, bare.getResponseCode());
        // A body that is not JSON leaves no error text at all.
        assertNull(bare.getError());
    }
}
