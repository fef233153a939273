/*
 * Shows the sender, text and optional thumbnail carried by the launching intent, and offers three
 * actions: send a non-blank reply to that conversation and mark it read, open the full
 * conversation, or close. show fills both the fields and the views, from onCreate for the first
 * intent and from onNewIntent for each later one, so the buttons act on the message last shown.
 */
package com.solvidor.TimeToCall.messaging_ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;

/**
 * Shows a message that arrived while the app was in the background or the screen was locked, with
 * a quick reply. A newer message replaces the one shown.
 */
public class IncomingMessagePopup extends Activity {

    private String conversationId;
    private String sender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_message_popup);
        final EditText reply = (EditText) findViewById(R.id.incoming_message_reply);
        findViewById(R.id.incoming_message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = reply.getText().toString();
                // Whitespace-only text sends nothing and the popup stays open.
                if (text.trim().length() > 0) {
                    AppSession.getInstance().sendMessage(-1, new Conversation(conversationId, sender), text, null);
                    AppSession.getMessageManager().markAsRead(conversationId);
                    finish();
                }
            }
        });
        findViewById(R.id.incoming_message_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Messages2ThreadActivity.showThreadBasic(IncomingMessagePopup.this, null, sender, conversationId, null, false, false);
                finish();
            }
        });
        findViewById(R.id.incoming_message_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent later returns this newest message rather than the one the popup
        // was created with.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        // The conversation id comes from the solvidorIdExtra extra; a missing extra leaves it
        // null.
        conversationId = intent.getStringExtra(TTCNotificationService.solvidorIdExtra);
        sender = intent.getStringExtra(TTCNotificationService.senderExtra);
        ((TextView) findViewById(R.id.incoming_message_sender)).setText(sender);
        ((TextView) findViewById(R.id.incoming_message_text)).setText(intent.getStringExtra(TTCNotificationService.messageContentExtra));
        byte[] thumbnail = intent.getByteArrayExtra("message_thumbnail");
        ImageView image = (ImageView) findViewById(R.id.incoming_message_thumbnail);
        // The thumbnail view is hidden when the intent carries no image, so a replaced message
        // does not keep the previous one's picture.
        image.setVisibility(thumbnail == null ? View.GONE : View.VISIBLE);
        if (thumbnail != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the view
            // without an image.
            image.setImageBitmap(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
        }
    }
}
