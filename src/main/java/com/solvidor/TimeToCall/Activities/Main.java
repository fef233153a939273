package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.CredentialsManager;
import com.solvidor.TimeToCall.menu.MoreMenu;
import com.solvidor.TimeToCall.menu.MoreMenuFragment;
import com.solvidor.TimeToCall.menu.MoreMenuItem;
import com.solvidor.TimeToCall.ui.ContactSelectListener;
import com.solvidor.TimeToCall.ui.ContactsFragment;
import com.solvidor.TimeToCall.ui.KeypadFragment;
import com.solvidor.TimeToCall.ui.MessagesFragment;
import com.solvidor.TimeToCall.ui.RecentsFragment;
import com.solvidor.TimeToCall.views.LimitedViewPager;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorFragmentActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MessageType;

/**
 * The screen a signed-in user lives on: tabs for contacts, recent calls, the keypad, messages and
 * more. The starting intent may pick a tab ("tab"), give the keypad a number ("number_to_call"),
 * open a chat (EXTRA_FROM_*), act on a contact or a share (GOTO_KEY) or carry an alert.
 */
public class Main extends SolvidorFragmentActivity implements ContactSelectListener
{
    public static final int TAB_CONTACTS = 0;
    public static final int TAB_RECENTS = 1;
    public static final int TAB_KEYPAD = 2;
    public static final int TAB_MESSAGES = 3;
    public static final int TAB_MORE = 4;

    private static final int DIALOG_ALERT = 1;

    private LimitedViewPager pager;
    private View[] tabButtons;
    private final Fragment[] tabs = new Fragment[5];
    private String alertText;

    /**
     * Opens Main with the extras and data of a redirect intent (null: none).
     */
    public static void start(Context context, Intent redirect)
    {
        Intent intent = new Intent(context, Main.class);
        if (redirect != null)
        {
            if (redirect.getExtras() != null)
            {
                intent.putExtras(redirect.getExtras());
            }
            intent.setData(redirect.getData());
        }
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens Main; with clearTask, every other screen of the app is closed. With no signed-in
     * account (after a sign-out) the app starts over from the splash instead.
     */
    public static void start(Context context, boolean clearTask)
    {
        if (!CredentialsManager.getInstance().isLoggedIn())
        {
            restartWithSplash(context, clearTask);
            return;
        }
        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK : 0));
        context.startActivity(intent);
    }

    /**
     * Starts the app over from the splash screen; with clearTask, Main and every other screen
     * close.
     */
    public static void restartWithSplash(Context context, boolean clearTask)
    {
        Intent intent = new Intent(context, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK : 0));
        context.startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.main);
        addMoreMenuItems();

        tabs[TAB_CONTACTS] = new ContactsFragment();
        tabs[TAB_RECENTS] = new RecentsFragment();
        tabs[TAB_KEYPAD] = new KeypadFragment();
        tabs[TAB_MESSAGES] = new MessagesFragment();
        tabs[TAB_MORE] = new MoreMenuFragment();
        // After a restart the pager's adapter finds its fragments by these tags.
        for (int i = 0; i < tabs.length; i++)
        {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + i);
            if (restored != null)
            {
                tabs[i] = restored;
            }
        }

        pager = (LimitedViewPager) findViewById(R.id.main_pager);
        // Every tab stays alive, so the keypad's call settings handle is always in the pager.
        pager.setOffscreenPageLimit(tabs.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return tabs[position];
            }

            @Override
            public int getCount()
            {
                return tabs.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                selectTabButton(position);
            }
        });

        tabButtons = new View[]{findViewById(R.id.main_tab_contacts), findViewById(R.id.main_tab_recents),
                findViewById(R.id.main_tab_keypad), findViewById(R.id.main_tab_messages), findViewById(R.id.main_tab_more)};
        for (int i = 0; i < tabButtons.length; i++)
        {
            final int tab = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showTab(tab);
                }
            });
        }
        selectTabButton(TAB_CONTACTS);

        if (savedInstanceState == null)
        {
            handleIntent(getIntent());
        }
    }

    /**
     * The More tab's own entries, above the roaming entry (order 1000). MoreMenu outlives Main, so
     * each title is removed before it is added again.
     */
    private void addMoreMenuItems()
    {
        addMoreMenuItem(getString(R.string.my_account_title), 100, MyAccountActivity.class);
        addMoreMenuItem(AppStrings.get("RATES_TITLE"), 200, Rates.class);
        addMoreMenuItem("Call Settings", 300, CallSettingsActivity.class);
        addMoreMenuItem(getString(R.string.settings_screen_title), 400, SettingsActivity.class);
        addMoreMenuItem(AppStrings.get("ACCOUNT_BUTTON_SHARE"), 500, ShareCenter.class);
        addMoreMenuItem(AppStrings.get("HELP_MENU_TITLE"), 600, HelpMenu.class);
        addMoreMenuItem(getString(R.string.about_screen_title), 700, AboutActivity.class);
        addMoreMenuItem(getString(R.string.tour_title), 800, Tour.class);
    }

    private static void addMoreMenuItem(String title, int order, Class<? extends Activity> screen)
    {
        MoreMenu.getInstance().removeItem(title);
        MoreMenu.getInstance().addItem(new MoreMenuItem(title, 0, order, screen, null));
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    public void showTab(int tab)
    {
        pager.setCurrentItem(tab, false);
        selectTabButton(tab);
    }

    private void selectTabButton(int tab)
    {
        for (int i = 0; i < tabButtons.length; i++)
        {
            tabButtons[i].setSelected(i == tab);
        }
    }

    /**
     * Carries out what the starting intent asks for. A "tab" of -1 leaves the tab as it is.
     */
    final void handleIntent(Intent intent)
    {
        int tab = intent.getIntExtra("tab", -1);
        if (tab >= 0 && tab < tabs.length)
        {
            showTab(tab);
        }

        String numberToCall = intent.getStringExtra("number_to_call");
        // A signed-in user's CALL_PRIVILEGED start comes through server selection with its tel: data.
        if (numberToCall == null && intent.getData() != null && "tel".equals(intent.getData().getScheme()))
        {
            numberToCall = Uri.decode(intent.getData().getEncodedSchemeSpecificPart());
        }
        if (numberToCall != null)
        {
            showTab(TAB_KEYPAD);
            ((KeypadFragment) tabs[TAB_KEYPAD]).setNumber(numberToCall);
        }

        String fromId = intent.getStringExtra("EXTRA_FROM_ID");
        String toId = intent.getStringExtra("EXTRA_TO_ID");
        if (Conversation.isGroupId(toId))
            fromId = toId;
        if (fromId != null)
        {
            Messages2ThreadActivity.showThreadBasic(this, null, intent.getStringExtra("EXTRA_FROM_NAME"), fromId, null, false, false);
        }

        alertText = intent.getStringExtra("group_message_alert");
        if (alertText != null)
        {
            removeDialog(DIALOG_ALERT);
            showDialog(DIALOG_ALERT);
        }

        int gotoKey = intent.getIntExtra("GOTO_KEY", -1);
        switch (gotoKey)
        {
            case 11:
                Intent roaming = new Intent(this, RoamingServiceRegistration.class);
                roaming.putExtra("EXTRA_KEY_DIALOD_ID", intent.getIntExtra("EXTRA_KEY_DIALOD_ID", -1));
                startActivity(roaming);
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                openContactAction(intent.getData(), gotoKey);
                break;
            case 30:
                shareToChat(intent.getData(), MessageType.Video);
                break;
            case 31:
                shareToChat(intent.getData(), MessageType.Audio);
                break;
            case 32:
                shareToChat(intent.getData(), MessageType.Text);
                break;
            case 33:
                shareToChat(intent.getData(), MessageType.Image);
                break;
            default:
                break; //  do nothing intentionally
        }
    }

    /**
     * A contact's app entry tapped in the device's contacts: the data row names the contact, and
     * its expanded screen carries out the action (COSTUME_ACTION).
     */
    private void openContactAction(Uri dataUri, int action)
    {
        String lookupKey = null;
        if (dataUri != null)
        {
            Cursor cursor = getContentResolver().query(dataUri, new String[]{ContactsContract.Data.LOOKUP_KEY}, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    lookupKey = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (lookupKey == null)
        {
            Logger.getInstance().info(LogCategory.ACTIVITIES, "Main: no contact for " + dataUri);
            return;
        }
        Intent intent = new Intent(this, MainContactExpandedActivity.class);
        intent.putExtra("EXTRA_LOOKUP_KEY", lookupKey);
        intent.putExtra("COSTUME_ACTION", action);
        startActivity(intent);
    }

    /**
     * Something shared with the app: a new chat carrying it, the contact picked there.
     */
    private void shareToChat(Uri data, MessageType type)
    {
        Intent intent = new Intent();
        intent.setData(data);
        intent.putExtra("ATTACHMENT_TYPE", type.ordinal());
        Messages2ThreadActivity.launch(this, intent);
    }

    @Override
    public void onContactSelected(ContactEntry contact)
    {
        Intent intent = new Intent(this, MainContactExpandedActivity.class);
        intent.putExtra("EXTRA_LOOKUP_KEY", contact.lookupId);
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == DIALOG_ALERT)
        {
            return new ProgressDialogBuilder(this, R.style.solvidor_dialog).setMessage(alertText)
                .setPositiveButton(android.R.string.ok, null);
        }
        return super.onCreateDialog(id);
    }
}
