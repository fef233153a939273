/*
 * Drives the thread screen end to end as account A, sending to account B, and checks what reaches
 * B's mailbox on StubServer. Each test opens the thread from Main through the new-message picker,
 * then sends a text, a gallery image, a recorded video or an audio note. The thread and each
 * recorder or preview screen are built separately with OtherDevice, so a result travels back only
 * when returnResult hands it over. Delivery runs off the test thread, so every check first waits
 * for B's mailbox to fill.
 */
package com.solvidor.TimeToCall.Messages2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.TimeToCall.Activities.AudioRecorderActivity;
import com.solvidor.TimeToCall.Activities.GalleryPreview;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.messaging_ui.video.DeviceMedia;
import com.solvidor.TimeToCall.messaging_ui.video.RecorderActivity;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.MessagesApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sending side: A signed in, B another account on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Messages2ThreadActivityTest {

    /**
     * Each test gets its own server, started in signIn and stopped in stop.
     */
    private StubServer server;
    private AccountApi.Account a;
    private AccountApi.Account b;

    @Before
    public void signIn() throws Exception {
        // B exists only on the server, while A is the account the app is signed in as, so every
        // message the app sends is from A.
        server = AppFixture.startServer();
        b = server.accounts.create("b@example.com", "Secret123", "+15551230002");
        a = AppFixture.signIn(server, "a@example.com", "Secret123", "+15551230001");
        // The database and the notification state outlive a test, so they are emptied here and
        // each test starts with no messages.
        OtherDevice.clearMessages();
    }

    @After
    public void stop() {
        // Screens are closed before the server stops, since an open screen keeps receiving the
        // app's events.
        OtherDevice.closeScreens();
        server.stop();
    }

    /** Main's Messages tab, New message, B's id typed in the picker: the thread opens. */
    private Messages2ThreadActivity openThreadFromMain() {
        Main main = OtherDevice.open(Main.class, null);
        main.findViewById(R.id.main_tab_messages).performClick();
        main.findViewById(R.id.messages_new_message).performClick();
        // OtherDevice.next fails unless the activity the app started last is a
        // Messages2ThreadActivity, and then builds it from that intent.
        Messages2ThreadActivity thread = OtherDevice.next(Messages2ThreadActivity.class);
        ((EditText) thread.findViewById(R.id.new_thread_input)).setText(b.solvidorId);
        thread.findViewById(R.id.new_thread_next).performClick();
        // Runs the work the Next click posted to the main looper, so the returned thread is
        // already addressed to B.
        ShadowLooper.idleMainLooper();
        return thread;
    }

    private static void send(Messages2ThreadActivity thread, String text) {
        ((EditText) thread.findViewById(R.id.thread_input)).setText(text);
        thread.findViewById(R.id.thread_send).performClick();
    }

    @Test
    public void sendsATextToAnotherAccountFromMain() throws Exception {
        Messages2ThreadActivity thread = openThreadFromMain();
        send(thread, "Hello B");

        AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).size() == 1);
        MessagesApi.Entry entry = server.messages.mailbox(b.solvidorId).get(0);
        assertEquals("Hello B", entry.message.body);
        assertEquals(a.solvidorId, entry.message.from);
        assertTrue(entry.incoming);
        // A successful send also clears the input box.
        assertEquals("", ((EditText) thread.findViewById(R.id.thread_input)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        Messages2ThreadActivity thread = openThreadFromMain();
        send(thread, "   ");
        // Waiting for a message that never comes could not end, so a second message gives the wait
        // a point to stop. Once it has arrived, a mailbox holding exactly one entry, "after",
        // shows the blank one was not posted ahead of it.
        send(thread, "after");

        AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).size() > 0);
        List<MessagesApi.Entry> mailbox = server.messages.mailbox(b.solvidorId);
        assertEquals(1, mailbox.size());
        assertEquals("after", mailbox.get(0).message.body);
    }

    private static byte[] jpeg() {
        // A plain 64 by 48 red bitmap, JPEG-compressed at quality 90, is enough for the app to
        // decode and thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Hands the finished screen's result to the thread, which started it for one. */
    private static void returnResult(Activity thread, Intent request, Activity screen) throws Exception {
        // The screen and the thread were built apart, so no result flows between them by itself.
        // The wait ends once the screen has called finish, and receiveResult then matches the
        // request intent the thread started to find its request code.
        AppFixture.waitFor(screen::isFinishing);
        shadowOf(thread).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The message B's device gets: one attachment of this type whose file, fetched as B's device
     * does, holds the bytes sent; returns its data item (thumbnail and metadata).
     */
    private JsonObject arrived(String type, byte[] sent) throws Exception {
        AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).size() == 1);
        MessagesApi.Message message = server.messages.mailbox(b.solvidorId).get(0).message;
        // message.data is a JSON array of attachment items, and an item's metadata is itself JSON
        // held in a string, so it is parsed a second time.
        JsonObject item = JsonParser.parseString(message.data).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject metadata = JsonParser.parseString(item.get("metadata").getAsString()).getAsJsonObject();
        assertEquals(type, metadata.get("type").getAsString());
        // The file is fetched over HTTP by message id and the file name from the metadata, and its
        // bytes must equal the sent bytes exactly.
        URL file = new URL(server.url() + "mws/MessageServlet?requestType=attachment&messageId=" + message.id
                + "&attachmentFileName=" + metadata.get("fileName").getAsString());
        try (InputStream in = file.openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        return item;
    }

    private static void assertThumbnail(JsonObject item) {
        // The thumbnail travels as Base64 text and must decode both to bytes and then to a bitmap.
        byte[] thumbnail = Base64.getDecoder().decode(item.get("thumbnail").getAsString());
        assertTrue(thumbnail.length > 0);
        assertNotNull(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
    }

    @Test
    public void sendsAnImageFromTheGalleryWithItsThumbnail() throws Exception {
        Messages2ThreadActivity thread = openThreadFromMain();
        thread.findViewById(R.id.thread_image).performClick();
        Intent request = shadowOf(thread).getNextStartedActivityForResult().intent;
        GalleryPreview preview = OtherDevice.open(GalleryPreview.class, request);
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No real media store exists under the test, so this content URI is served by the shadow
        // content resolver with the JPEG bytes.
        Uri image = Uri.parse("content://media/external/images/media/7");
        byte[] jpeg = jpeg();
        shadowOf(preview.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(jpeg));
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The preview loads the picked image off the main thread, so accepting before the drawable
        // appears would send nothing.
        AppFixture.waitFor(() -> ((ImageView) preview.findViewById(R.id.gallery_preview_image)).getDrawable() != null);
        preview.findViewById(R.id.gallery_preview_accept).performClick();
        returnResult(thread, request, preview);

        assertThumbnail(arrived("Image", jpeg));
    }

    /**
     * 256 repeats of the 16-character text give a 4096-byte clip, large enough to show the file
     * arrives whole.
     */
    private static final byte[] CLIP = "a recorded clip ".repeat(256).getBytes();

    /** Records a clip with the video recorder and sends it. */
    private static void recordVideo(Messages2ThreadActivity thread) throws Exception {
        // Camera 0 is registered as back-facing, and its one profile is filed under both
        // QUALITY_LOW and QUALITY_480P, so a lookup of either quality for that camera finds it.
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, camera);
        CamcorderProfile profile = ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, profile);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, profile);

        thread.findViewById(R.id.thread_video).performClick();
        Intent request = shadowOf(thread).getNextStartedActivityForResult().intent;
        RecorderActivity recorder = OtherDevice.open(RecorderActivity.class, request);
        View startStop = recorder.findViewById(R.id.video_recorder_activity_button_start_stop);
        // The start/stop button stays disabled until the recorder has set up its camera, and a
        // click before then would be lost.
        AppFixture.waitFor(startStop::isEnabled);
        startStop.performClick();
        // The first click starts recording and the second stops it.
        startStop.performClick();
        // what the camera recorded
        Files.write(Paths.get(DeviceMedia.Scanner.lastPath), CLIP);
        recorder.findViewById(R.id.video_recorder_activity_button_confirm).performClick();
        returnResult(thread, request, recorder);
    }

    @Test
    public void sendsARecordedVideoWithItsThumbnail() throws Exception {
        recordVideo(openThreadFromMain());
        assertThumbnail(arrived("Video", CLIP));
    }

    @Test
    public void withCloudStorageAVideoIsUploadedToTheObjectStore() throws Exception {
        // Settings are fetched before the thread opens, so the video send sees them.
        AppFixture.fetchSettings();
        recordVideo(openThreadFromMain());

        JsonObject item = arrived("Video", CLIP);
        assertThumbnail(item);
        MessagesApi.Message message = server.messages.mailbox(b.solvidorId).get(0).message;
        String fileName = JsonParser.parseString(item.get("metadata").getAsString()).getAsJsonObject().get("fileName").getAsString();
        // Besides being served by the message servlet, the attachment must be stored under an
        // "upload/" key, and the object there must hold the clip. The key doubles as the failure
        // message.
        String key = server.messages.attachmentKey(message.id, fileName);
        assertTrue(key, key.startsWith("upload/"));
        assertArrayEquals(CLIP, server.messages.object(key));
    }

    @Test
    public void sendsAnAudioNoteWithoutThumbnail() throws Exception {
        Messages2ThreadActivity thread = openThreadFromMain();
        thread.findViewById(R.id.thread_audio).performClick();
        Intent request = shadowOf(thread).getNextStartedActivityForResult().intent;
        AudioRecorderActivity recorder = OtherDevice.open(AudioRecorderActivity.class, request);
        recorder.findViewById(R.id.audio_recorder_button_actions).performClick();
        // 64 repeats of the 16-character text make a 1024-byte note.
        byte[] note = "a recorded note ".repeat(64).getBytes();
        // what the microphone recorded
        Files.write(Paths.get(request.getStringExtra("file_path")), note);
        recorder.findViewById(R.id.audio_recorder_send).performClick();
        // Moves the main looper's clock forward two seconds, so work the send delayed runs before
        // the test waits for the recorder to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        returnResult(thread, request, recorder);

        // an audio note carries no picture
        assertEquals("", arrived("Audio", note).get("thumbnail").getAsString());
        // The message itself is tagged with the voicemsg subtype.
        assertEquals("voicemsg", server.messages.mailbox(b.solvidorId).get(0).message.subType);
    }

    /** A recorder whose stop fails, as it does when too little audio was captured. */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingStopRecorder extends ShadowMediaRecorder {
        /**
         * Only the test that names this shadow in its Config gets it. Every stop() call throws.
         */
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowFailingStopRecorder.class)
    public void audioNoteThatFailsToStopOffersRecordingAgainAndStaysARecorderWhenRotated() {
        Messages2ThreadActivity thread = openThreadFromMain();
        thread.findViewById(R.id.thread_audio).performClick();
        Intent request = shadowOf(thread).getNextStartedActivityForResult().intent;
        ActivityController<AudioRecorderActivity> controller = Robolectric.buildActivity(AudioRecorderActivity.class, request).setup();
        View action = controller.get().findViewById(R.id.audio_recorder_button_actions);
        action.performClick();
        // The first click starts recording. The second click's stop throws, and the screen must
        // recover by offering to record again.
        action.performClick();
        TextView actionText = (TextView) controller.get().findViewById(R.id.audio_recorder_button_actions_text);
        assertEquals("Record", actionText.getText().toString());

        // recreate runs the screen through a configuration change, as a rotation does. The new
        // instance must still show the cancel button, not fall back to some other state.
        AudioRecorderActivity rotated = controller.recreate().get();
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.audio_recorder_button_cancel).getVisibility());
        controller.pause().stop().destroy();
    }
}
