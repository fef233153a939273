package com.solvidor.TimeToCall;

import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests and the start runner share: the server stand-in on 127.0.0.1, the app's settings
 * pointed at it, and an account signed in through the app's own sign-in request.
 */
public final class AppFixture {

    private AppFixture() {
    }

    /** Starts the server stand-in and points the app's server setting at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start();
        Pref.getInstance().setTestingUrl(server.url());
        return server;
    }

    /** Creates the account on the stand-in and signs in with it as the sign-in screen does. */
    public static AccountApi.Account signIn(StubServer server, String email, String password, String phone) throws Exception {
        AccountApi.Account account = server.accounts.create(email, password, phone);
        AccountManager2.getInstance().signIn(RuntimeEnvironment.getApplication(), email, password);
        waitFor(() -> AccountManager2.getInstance().isRegistered());
        return account;
    }

    /** Fetches the server's settings as the app's start does (StartupChecker) and waits for them. */
    public static void fetchSettings() throws Exception {
        boolean[] done = {false};
        RemoteConfig.getInstance().fetch(SolvidorMobile.buildConfigMap(), () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (background requests answer on it). */
    public static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.met()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
