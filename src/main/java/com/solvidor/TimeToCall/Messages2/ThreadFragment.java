/*
 * Shows one conversation and sends messages into it. onCreateView builds a Conversation from the
 * arguments and wires up the buttons. Pickers and recorders are started through the
 * AttachmentListener, and their results arrive in onActivityResult, which passes media to
 * sendMedia and from there to send. Dialogs go through ThreadListener, so setListeners must be
 * called before any button is used or any result arrives. Between onResume and onPause the
 * fragment listens for thread-update broadcasts and refreshes its cursor-backed list; a video
 * waiting on a notice dialog is held in pendingVideo until the host calls sendPendingVideo.
 */
package com.solvidor.TimeToCall.Messages2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.Activities.AudioRecorderActivity;
import com.solvidor.TimeToCall.Activities.GalleryPreview;
import com.solvidor.TimeToCall.helpers.UploadLimits;
import com.solvidor.TimeToCall.messaging_ui.group.GroupSettingsActivity;
import com.solvidor.TimeToCall.messaging_ui.video.RecorderActivity;
import com.solvidor.common.util.NetworkUtils;
import com.solvidor.common.util.NullSafeStrings;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Attachment;
import com.solvidor.messaging.AttachmentType;
import com.solvidor.messaging.AudioNote;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MediaStorage;
import com.solvidor.messaging.MessageCursor;
import com.solvidor.messaging.MessageManager;
import com.solvidor.messaging.MessageType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * One conversation: its messages, oldest first, a text box and the image, video and audio note
 * buttons. Its arguments are the Messages2ThreadActivity extras. While shown it is the open chat,
 * so its messages are marked read and raise no notification.
 */
public class ThreadFragment extends Fragment {

	/**
	 * This preference file is shared with Video3gpSkipListener. The two SKIP keys record whether
	 * the HD notice and the 3GP notice are to be skipped.
	 */
	static final String PREFS = "messages_thread";
	static final String SKIP_VIDEO_HD_NOTICE = "SKIP_VIDEO_HD_NOTICE";
	static final String SKIP_VIDEO_3GP_NOTICE = "SKIP_VIDEO_3GP_NOTICE";

	/**
	 * These are the request codes that onActivityResult switches on.
	 */
	static final int REQUEST_IMAGE = 71;
	static final int REQUEST_VIDEO = 72;
	static final int REQUEST_AUDIO = 73;

	/**
	 * Set by Messages2ThreadActivity.showThread: open the video recorder at once, and send its
	 * video as a video mail.
	 */
	public static boolean createOutgoingVideoAttachment = false;

	/**
	 * Both listeners are null until setListeners runs. The image, video and audio buttons, send
	 * and sendMedia all call through them.
	 */
	private AttachmentListener attachmentListener;
	private ThreadListener threadListener;
	private Conversation conversation;
	private ListView list;
	private EditText input;
	private TextView title;
	/**
	 * The adapter is null until onCreateView runs, and refresh checks for that.
	 */
	private MessageAdapter adapter;
	/**
	 * True while the recorder was opened for a video mail. sendMedia tags the video with this
	 * flag, and onActivityResult then clears it.
	 */
	private boolean recordingVideoMail;
	/**
	 * Set when a video-mail recording returned no video. The host reads it through shouldFinish.
	 */
	private boolean finish;
	/**
	 * Holds a video that has been copied and size-checked but is waiting for a notice dialog to be
	 * answered.
	 */
	private Attachment pendingVideo;

	/**
	 * Reacts only to broadcasts carrying this conversation's id and ignores updates for other
	 * threads. It marks messages read only while the fragment is resumed, then reloads the list.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (conversation.getId().equals(intent.getStringExtra(MessageManager.EXTRA_THREAD_ID))) {
				if (isResumed()) {
					AppSession.getMessageManager().markAsRead(conversation.getId());
				}
				refresh();
			}
		}
	};

	/**
	 * Must be called before the view is used, because the buttons and result handling dereference
	 * both listeners.
	 */
	public void setListeners(AttachmentListener attachmentListener, ThreadListener threadListener) {
		this.attachmentListener = attachmentListener;
		this.threadListener = threadListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// When there is no solvidor id, the phone number becomes the conversation id; it also
		// stands in for a missing display name.
		String solvidorId = args.getString("EXTRA_SOLVIDOR_ID");
		String phoneNumber = args.getString("EXTRA_PHONE_NUMBER");
		String displayName = args.getString("EXTRA_DISPLAY_NAME");
		conversation = new Conversation(NullSafeStrings.isNullOrEmpty(solvidorId) ? phoneNumber : solvidorId,
				NullSafeStrings.isNullOrEmpty(displayName) ? phoneNumber : displayName);

		View view = inflater.inflate(R.layout.messages_thread_fragment, container, false);
		title = (TextView) view.findViewById(R.id.thread_title);
		list = (ListView) view.findViewById(R.id.thread_list);
		input = (EditText) view.findViewById(R.id.thread_input);
		adapter = new MessageAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				openMessage(id);
			}
		});
		view.findViewById(R.id.thread_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(input.getText().toString(), null);
			}
		});
		view.findViewById(R.id.thread_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachmentListener.startAttachmentActivity(new Intent(getActivity(), GalleryPreview.class), REQUEST_IMAGE);
			}
		});
		view.findViewById(R.id.thread_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideoRecorder();
			}
		});
		view.findViewById(R.id.thread_audio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The audio recorder is given a fresh m4a path to record into, and that path comes
				// back in the result's file_path extra.
				attachmentListener.startAttachmentActivity(new Intent(getActivity(), AudioRecorderActivity.class)
						.putExtra("file_path", MediaStorage.newFile("m4a").getAbsolutePath()), REQUEST_AUDIO);
			}
		});
		Button groupSettings = (Button) view.findViewById(R.id.thread_group_settings);
		// The group settings button is visible only when the conversation is a group.
		groupSettings.setVisibility(conversation.isGroup() ? View.VISIBLE : View.GONE);
		groupSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupSettingsActivity.start(getActivity(), null, null, null, true, conversation.getId(), 101);
			}
		});

		// This block runs only on first creation. After a recreation the arguments are the same,
		// and without this check the attachment would be sent again or the recorder reopened.
		if (savedInstanceState == null) {
			Uri data = args.getParcelable("EXTRA_ATTACHMENT_DATA");
			int type = args.getInt("EXTRA_ATTACHMENT_TYPE", -1);
			// The type is compared with MessageType ordinals. The default of -1 matches neither
			// Image nor Video, so nothing is sent.
			if (data != null && (type == MessageType.Image.ordinal() || type == MessageType.Video.ordinal())) {
				sendMedia(data, type == MessageType.Image.ordinal() ? AttachmentType.Image : AttachmentType.Video);
			} else if (createOutgoingVideoAttachment) {
				// The static flag is cleared first, so the next thread that opens does not start
				// the recorder as well.
				createOutgoingVideoAttachment = false;
				recordingVideoMail = true;
				startVideoRecorder();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(MessageManager.ACTION_THREAD_UPDATED);
		// The receiver is registered here and removed in onPause, so broadcasts arrive only while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		// onPause sets this back to null, so the chat counts as open only while it is on screen.
		TTCNotificationService.setCurrentOpenedChat(conversation.getId());
		// Marking read and refreshing on every resume picks up messages that arrived while the
		// fragment was paused.
		AppSession.getMessageManager().markAsRead(conversation.getId());
		refresh();
	}

	@Override
	public void onPause() {
		TTCNotificationService.setCurrentOpenedChat(null);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// changeCursor(null) closes the current cursor and leaves the adapter empty.
		adapter.changeCursor(null);
		super.onDestroyView();
	}

	final void refresh() {
		// Before onCreateView there are no views to fill, so an early call from the receiver or
		// from AlreadyAddedYesListener does nothing.
		if (adapter == null) {
			return;
		}
		// A group's name is fetched from the group manager on every refresh, so a rename shows up
		// in the title.
		title.setText(conversation.isGroup() ? AppSession.getGroupManager().getGroupData(conversation.getId()).getName() : conversation.getDisplayName());
		// changeCursor closes the previous cursor. Because rows are ordered oldest first,
		// selecting the last position scrolls to the newest message.
		adapter.changeCursor(AppSession.getMessageManager().queryThread(conversation.getId()));
		list.setSelection(adapter.getCount() - 1);
	}

	private void startVideoRecorder() {
		// The upload limit is in megabytes, and the L literals make the product a long: a limit of
		// 10 gives 10 × 1024 × 1024 = 10485760 bytes.
		attachmentListener.startAttachmentActivity(RecorderActivity.getCaptureVideoIntent(getActivity(),
				UploadLimits.getMaxFileSize() * 1024L * 1024L, 60), REQUEST_VIDEO);
	}

	/**
	 * An empty text without attachment is not sent.
	 */
	private void send(String text, Attachment attachment) {
		// Whitespace-only text such as "  " also counts as empty.
		if (attachment == null && text.trim().length() == 0) {
			return;
		}
		// When offline, dialog 1 is shown, but the message is still passed on to AppSession.
		if (!NetworkUtils.isConnected(getActivity())) {
			threadListener.showThreadDialog(1);
		}
		// When there is an attachment, the body is sent empty, whatever text was typed.
		AppSession.getInstance().sendMessage(-1, conversation, attachment == null ? text : "", attachment);
		// Only text sends clear the box, so text typed before attaching a file stays in place.
		if (attachment == null) {
			input.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.getInstance().debug("ThreadFragment.onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
		// ok is false when the user cancelled or when no data came back.
		boolean ok = resultCode == Activity.RESULT_OK && data != null;
		switch (requestCode) {
			case REQUEST_IMAGE:
				if (ok && data.getData() != null) {
					sendMedia(data.getData(), AttachmentType.Image);
				}
				break;
			case REQUEST_VIDEO:
				// sendMedia reads recordingVideoMail, so it must run before the flag is cleared
				// below. For example, a video mail that was cancelled has recordingVideoMail true
				// and ok false, which sets finish to true.
				if (ok && data.getData() != null) {
					sendMedia(data.getData(), AttachmentType.Video);
				}
				// A video mail that was not recorded leaves nothing to do here.
				finish = recordingVideoMail && !ok;
				recordingVideoMail = false;
				break;
			case REQUEST_AUDIO:
				// The audio length defaults to 0 when the recorder does not supply it.
				if (ok && data.getStringExtra("file_path") != null) {
					send("", new AudioNote(getActivity(), data.getStringExtra("file_path"), data.getIntExtra("audio_length", 0)));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the picked media into the media folder and sends it; a video too big for the upload
	 * limit is refused (dialog 520), and an HD or 3GP video is first announced (518, 519) unless
	 * the user chose to skip that notice.
	 */
	private void sendMedia(Uri uri, AttachmentType type) {
		File file;
		try {
			// Images get the jpg extension, videos whose URI ends in .3gp keep 3gp, and all other
			// videos get mp4. The extension matters because the copied file's name later decides
			// whether the 3GP notice is shown.
			file = MediaStorage.copy(getActivity(), uri, type == AttachmentType.Image ? "jpg" : (uri.toString().endsWith(".3gp") ? "3gp" : "mp4"));
		} catch (IOException e) {
			Logger.getInstance().error("ThreadFragment.sendMedia() " + e);
			// If the copy fails, dialog 517 is shown and nothing is sent.
			threadListener.showThreadDialog(517);
			return;
		}
		Attachment attachment = new Attachment(type, file, 0);
		if (type == AttachmentType.Video) {
			attachment.setVoiceMail(recordingVideoMail);
			// For example, with a limit of 10 (10485760 bytes), an 11 MB copy is deleted and
			// dialog 520 is shown instead.
			if (file.length() > UploadLimits.getMaxFileSize() * 1024L * 1024L) {
				file.delete();
				threadListener.showThreadDialog(520);
				return;
			}
			// The video is held here so that the notice's OK button, through Video3gpOkListener,
			// can send it later.
			pendingVideo = attachment;
			android.content.SharedPreferences prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// The 3GP case is checked first, so a 3GP file only ever gets notice 519 and never the
			// HD notice.
			if (file.getName().endsWith(".3gp") && !prefs.getBoolean(SKIP_VIDEO_3GP_NOTICE, false)) {
				threadListener.showThreadDialog(519);
			} else if (isHd(file) && !prefs.getBoolean(SKIP_VIDEO_HD_NOTICE, false)) {
				threadListener.showThreadDialog(518);
			} else {
				// When no notice applies, the video is sent at once.
				sendPendingVideo();
			}
			return;
		}
		send("", attachment);
	}

	final void sendPendingVideo() {
		// The field is cleared after sending, so a second call sends nothing more.
		if (pendingVideo != null) {
			send("", pendingVideo);
			pendingVideo = null;
		}
	}

	private static boolean isHd(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			// A video counts as HD when its shorter side is at least 720 pixels. 1280×720 and
			// 720×1280 both give 720 and count as HD; 640×480 gives 480 and does not. Missing
			// metadata also returns false.
			return height != null && width != null && Math.min(Integer.parseInt(height), Integer.parseInt(width)) >= 720;
		} catch (RuntimeException e) {
			// An unreadable file or a non-numeric dimension returns false, so no HD notice is
			// shown.
			return false;
		} finally {
			try {
				// release runs on every path, and a failure there is only logged.
				retriever.release();
			} catch (Exception e) {
				Logger.getInstance().error("ThreadFragment.isHd() " + e);
			}
		}
	}


	/**
	 * A failed outgoing message is sent again. An attachment is opened once its file is here, and
	 * fetched first otherwise.
	 */
	private void openMessage(long rowId) {
		// The cursor is closed in the finally block on every return path.
		MessageCursor cursor = AppSession.getMessageManager().queryMessage(rowId);
		try {
			// If the row no longer exists, nothing happens.
			if (!cursor.moveToFirst()) {
				return;
			}
			Attachment attachment = cursor.getMetadata() == null ? null : Attachment.fromMetadata(cursor.getMetadata());
			// A failed outgoing message is resent under its own row id. Its attachment is rebuilt
			// from the stored file path and the original duration.
			if (cursor.isOutgoing() && cursor.getStatus() == MessageCursor.STATUS_FAILED) {
				AppSession.getMessageManager().sendMessage(rowId, conversation, cursor.getBody(), attachment == null ? null
						: new Attachment(attachment.getType(), new File(cursor.getFilePath()), attachment.getDuration()));
				return;
			}
			if (attachment == null) {
				return;
			}
			String path = cursor.getFilePath();
			// When the file is missing, an outgoing attachment cannot be fetched again, so dialog
			// 509 is shown for a video and 511 for anything else. An incoming attachment is
			// downloaded instead, and nothing opens on this tap.
			if (path == null || !new File(path).exists()) {
				if (cursor.isOutgoing()) {
					threadListener.showThreadDialog(attachment.getType() == AttachmentType.Video ? 509 : 511);
				} else {
					AppSession.getMessageManager().downloadAttachment(rowId);
				}
				return;
			}
			// Videos open in the player and audio notes open in AudioRecorderActivity in player
			// mode. Any other type is decoded as a bitmap and shown in a plain dialog.
			switch (attachment.getType()) {
				case Video:
					RecorderActivity.startPlayer(getActivity(), path);
					break;
				case Audio:
					startActivity(new Intent(getActivity(), AudioRecorderActivity.class).putExtra("isPlayer", true).putExtra("file_path", path));
					break;
				default:
					ImageView image = new ImageView(getActivity());
					image.setImageBitmap(BitmapFactory.decodeFile(path));
					Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(image);
					dialog.show();
					break;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * onActivityResult sets this value, and the host checks it after a result arrives.
	 */
	public boolean shouldFinish() {
		return finish;
	}

	/**
	 * Back is left to the screen.
	 */
	public boolean handleBackPressed() {
		// Always returns false, so the host screen handles back itself.
		return false;
	}

	/**
	 * One row per message: sender and text (or what a group event changed), the thumbnail of an
	 * attachment, and the time with the sending state.
	 */
	private static class MessageAdapter extends CursorAdapter {

		MessageAdapter(Context context) {
			// The adapter starts with no cursor and with flags 0, so it never requeries by itself.
			// New rows appear only through refresh.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// This cast relies on every cursor coming from queryThread through refresh.
			MessageCursor cursor = (MessageCursor) c;
			TextView text = (TextView) view.findViewById(R.id.message_row_text);
			TextView status = (TextView) view.findViewById(R.id.message_row_status);
			ImageView thumbnail = (ImageView) view.findViewById(R.id.message_row_thumbnail);

			// System rows are described by describeSystem, text rows show their body, and
			// attachment rows show a placeholder with the type's name, such as Image.
			String body = cursor.getType() == MessageType.System ? describeSystem(context, cursor)
					: cursor.getType() == MessageType.Text ? cursor.getBody() : context.getString(R.string.message_attachment, cursor.getType().name());
			// Incoming rows that are not system events get the sender's name prefixed through
			// message_from.
			boolean plain = cursor.isOutgoing() || cursor.getType() == MessageType.System;
			text.setText(plain ? body : context.getString(R.string.message_from, cursor.getSenderName(), body));
			view.setBackgroundResource(cursor.isOutgoing() ? R.color.message_outgoing : R.color.message_incoming);

			byte[] bytes = cursor.getThumbnail();
			// Rows are reused, so the thumbnail's visibility is set on every bind; otherwise a
			// recycled row could keep another message's image.
			thumbnail.setVisibility(bytes == null ? View.GONE : View.VISIBLE);
			if (bytes != null) {
				thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			}

			String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getCreationTime()));
			int state = cursor.getStatus();
			// A sending or failed state replaces the time; otherwise the short local time of
			// creation is shown.
			status.setText(state == MessageCursor.STATUS_SENDING ? context.getString(R.string.message_sending)
					: state == MessageCursor.STATUS_FAILED ? context.getString(R.string.message_failed) : time);
		}

		private static String describeSystem(Context context, MessageCursor cursor) {
			String groupName = "";
			try {
				// If the body is not JSON with a groupData object, groupName stays an empty
				// string.
				groupName = new org.json.JSONObject(cursor.getBody()).getJSONObject("groupData").optString("name");
			} catch (org.json.JSONException e) {
				Logger.getInstance().error("ThreadFragment: unreadable group event " + cursor.getRowId());
			}
			String type = cursor.getSystemType();
			if ("GRP_CREATE".equals(type)) {
				return context.getString(R.string.message_group_created, cursor.getSenderName(), groupName);
			} else if ("GRP_NAME".equals(type)) {
				return context.getString(R.string.message_group_renamed, cursor.getSenderName(), groupName);
			} else if ("GRP_ICON".equals(type)) {
				return context.getString(R.string.message_group_icon, cursor.getSenderName());
			} else if ("GRP_JOIN".equals(type)) {
				return context.getString(R.string.message_group_joined, cursor.getSenderName());
			}
			// Any other system type, including null, is shown as the sender having left.
			return context.getString(R.string.message_group_left, cursor.getSenderName());
		}
	}
}
