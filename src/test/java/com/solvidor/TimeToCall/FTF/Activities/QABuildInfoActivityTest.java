/*
 * Opens the QA build-info screen from the launch overview and checks the server address and chat
 * link it shows. It then checks that pressing the send button hands the link on in an ACTION_SEND
 * intent recorded by Screens, instead of opening the link.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.Intent;
import android.widget.TextView;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.stub.StubServer;

import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QABuildInfoActivityTest {

    private StubServer server;
    private Screens screens;

    @After
    public void tearDown() {
        if (screens != null) screens.close();
        if (server != null) server.stop();
    }

    @Test
    public void opensFromTheOverviewAndShowsTheChatLinkWithoutCallingIt() throws Exception {
        server = AppFixture.startServer();
        screens = new Screens().launch();
        screens.waitFor(OverviewWifoneActivity.class).findViewById(R.id.overview_qa_btn).performClick();
        QABuildInfoActivity qa = screens.waitFor(QABuildInfoActivity.class);

        // The expected label is the server URL's host and port joined by a colon, so a server at
        // port 8080 shows as host:8080.
        URI ars = URI.create(server.url());
        assertEquals(ars.getHost() + ":" + ars.getPort(), ((TextView) qa.findViewById(R.id.qa_info_ars_url)).getText().toString());
        String link = ((TextView) qa.findViewById(R.id.qa_info_web_chat_link)).getText().toString();
        // The link itself is the failure message, so a wrong prefix is shown in full.
        assertTrue(link, link.startsWith("http://203.0.113.10:3000/?display_name="));
        qa.findViewById(R.id.qa_info_send_chat_link_button).performClick();
        // One step lets the click's outgoing intent be dispatched and recorded.
        screens.step();
        // handedOn holds the intents passed out of the app, and the mail intent is the first of
        // them.
        Intent mail = screens.handedOn.get(0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
