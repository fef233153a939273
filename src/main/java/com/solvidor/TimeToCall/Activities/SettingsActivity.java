/*
 * Builds the settings screen as a list of checkbox rows. Each init method reads a stored value,
 * mostly from Pref and once from ServerConfig, and wraps it with a title and a check listener in a
 * SettingItem appended to settingItems. onCreate calls these methods in a fixed order, which is
 * the on-screen order, then hands a snapshot array to SettingsAdapter and attaches
 * SettingsItemClickListener. The notification-service row also gets an enabled flag taken from the
 * allow-notifications preference, and it is kept in a package-visible field, unlike the other
 * rows.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.widget.ListView;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.network.ServerConfig;

import java.util.ArrayList;

public class SettingsActivity extends SolvidorBaseActivity {
	// Class members =========================================================

	ListView listView;
	SettingItem notificationServiceItem;

	private ArrayList<SettingItem> settingItems;
	SettingsAdapter adapter;

	private SettingItem notificationItem;
	private SettingItem bootLoadItem;
	private SettingItem backgroundNotificationItem;
	private SettingItem viewAllContactsItem;
	private SettingItem downloadInBackgroundItem;

	private LocalizedStrings stringProvider;

	// Protected/public methods ==================================================

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		setTitle(R.string.settings_screen_title);

		// Must be assigned before the init calls below, because every init method except the last
		// reads its title through stringProvider.
		stringProvider = AppStrings.getInstance();

		listView = (ListView) findViewById(R.id.settings_list_view);

		// The init methods append to this list, so it must exist before they run.
		settingItems = new ArrayList<SettingItem>();

		// The call order is the row order: notifications, notification service, background
		// notification, boot load, view all contacts, download in background. Background
		// notification comes before boot load even though its field is declared after.
		initNotificationItems();
		initBackgroundNotificationItem();
		initBootLoadItem();
		initViewAllContactsItem();
		initDownloadInBackgroundItem();

		// toArray copies the current items into a fixed array, so any item appended to
		// settingItems after this line never reaches the adapter.
		adapter = new SettingsAdapter(this, this, settingItems.toArray(new SettingItem[0]));
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new SettingsItemClickListener(this));
	}

	// Private methods =======================================================

	/**
	 * Initialise the notification and notification service checkboxes
	 */
	private void initNotificationItems() {
		// Notification
		String notificationTitle = stringProvider.getString("SETUP_ENABLE_NOTIFICATION");
		boolean checked = Pref.getInstance().getAllowNotifications();
		NotificationCheckListener notificationListener = new NotificationCheckListener(this);
		// The four-argument constructor carries no enabled flag, unlike the service row below.
		notificationItem = new SettingItem(this, notificationTitle, checked, notificationListener);
		settingItems.add(notificationItem);

		// Notification Service
		String notificationServiceTitle = stringProvider.getString("SETUP_ENABLE_NOTIFICATION_SERVICE");
		checked = Pref.getInstance().getAllowNotificationsService();
		// The service row's checked state comes from its own preference, but the
		// allow-notifications preference is passed as its enabled argument. With notifications
		// off, the row is built with enabled false while keeping its saved checked value.
		boolean enabled = Pref.getInstance().getAllowNotifications();
		NotificationServiceCheckListener notificationServiceListener = new NotificationServiceCheckListener(this);
		notificationServiceItem = new SettingItem(this, notificationServiceTitle, checked, enabled,
				notificationServiceListener);
		settingItems.add(notificationServiceItem);
	}

	/**
	 * Initialise the boot load checkbox
	 */
	private void initBootLoadItem() {
		String title = stringProvider.getString("SETUP_ENABLE_BOOT_LOAD");
		boolean checked = Pref.getInstance().getAllowBootLoad();
		BootLoadCheckListener listener = new BootLoadCheckListener(this);
		bootLoadItem = new SettingItem(this, title, checked, listener);
		settingItems.add(bootLoadItem);
	}

	private void initBackgroundNotificationItem() {
		String title = stringProvider.getString("DISPLAY_NOTIFICATION_IN_BACKGROUND");
		boolean checked = Pref.getInstance().getNotificationOnBackgroundEnabled();
		BackgroundNotificationCheckListener listener = new BackgroundNotificationCheckListener(this);
		backgroundNotificationItem = new SettingItem(this, title, checked, listener);
		settingItems.add(backgroundNotificationItem);
	}

	/**
	 * Initialise the View All Contacts checkbox
	 */
	private void initViewAllContactsItem() {
		String title = stringProvider.getString("SETUP_ENABLE_VIEW_ALL_CONTACTS");
		boolean checked = Pref.getInstance().getAllowAllContacts();
		ViewAllContactsCheckListener listener = new ViewAllContactsCheckListener(this);
		viewAllContactsItem = new SettingItem(this, title, checked, listener);
		settingItems.add(viewAllContactsItem);
	}

	/**
	 * Initialise the download in background checkbox
	 */
	private void initDownloadInBackgroundItem() {
		// Unlike the other rows, the title comes from Android resources rather than
		// stringProvider, and the value comes from ServerConfig rather than Pref.
		String title = getString(R.string.settings_screen_download_in_bg_button);
		boolean checked = ServerConfig.getInstance().isDownloadInBackgroundEnabled();
		DownloadInBackgroundCheckListener listener = new DownloadInBackgroundCheckListener(this);
		downloadInBackgroundItem = new SettingItem(this, title, checked, listener);
		settingItems.add(downloadInBackgroundItem);
	}
}
