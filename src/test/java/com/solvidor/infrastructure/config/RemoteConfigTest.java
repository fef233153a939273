/*
 * Puts settings on a stub server, fetches them through AppFixture, and checks that each reader
 * gets them back as its own type; a later fetch from a stopped server must leave the stored values
 * in place.
 */
package com.solvidor.infrastructure.config;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.messaging_ui.MaxParticipantsProvider;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void theServersSettingsReachTheirReadersAsTheirTypes() throws Exception {
        StubServer server = AppFixture.startServer();
        // An integer and a decimal are put so that both an int reader and a float reader are
        // exercised.
        server.settings.put("MESSAGING_GROUP_MAX_PARTICIPANTS", 25);
        server.settings.put("QUALITY_THRESHOLD_GOOD", 12.5);
        AppFixture.fetchSettings();
        assertEquals(25, MaxParticipantsProvider.getMaxParticipants());
        assertTrue(ServerConfig.getInstance().isCloudStorageEnabled());
        // The default 20f is not used because the value is present; 12.5 is exact in a float, so a
        // zero delta is enough.
        assertEquals(12.5f, RemoteConfig.getInstance().getFloat("QUALITY_THRESHOLD_GOOD", 20f), 0f);
        // The expected help URL is built from the stub server's own address.
        assertEquals(server.url() + "cms/help", RemoteConfig.getInstance().getString("HELP_URL", ""));
        server.stop();
    }

    @Test
    public void aFailedFetchKeepsTheStoredSettings() throws Exception {
        StubServer server = AppFixture.startServer();
        server.settings.put("FORCE_UPDATE_VERSION", "2.0");
        AppFixture.fetchSettings();
        // With the server stopped the second fetch fails, and the stored "2.0" must survive it
        // rather than fall back to the "0.0" default.
        server.stop();
        AppFixture.fetchSettings();
        assertEquals("2.0", RemoteConfig.getInstance().getString("FORCE_UPDATE_VERSION", "0.0"));
    }
}
