/*
 * Single process-wide instance, created on the first getInstance call and bound to the application
 * context, so any Context may be passed and later ones are ignored. It reads the invite text from
 * resources and merges invited numbers into one string set under KEY_INVITED in private
 * preferences.
 */
package com.solvidor.TimeToCall.routing;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvidor.TimeToCall.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Invitations sent to contacts: the text they carry, and the numbers already invited (kept in the
 * app's preferences).
 */
public class ContactsRouter {

    private static final String PREFS = "contacts_router";
    private static final String KEY_INVITED = "invited_numbers";
    private static ContactsRouter instance;

    private final Context context;
    private final SharedPreferences preferences;

    private ContactsRouter(Context context) {
        // Keeping the application context means no activity is held by the static instance.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ContactsRouter getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsRouter(context);
        }
        return instance;
    }

    public String getInviteText() {
        return context.getString(R.string.contacts_invite_text);
    }

    /**
     * Adds the numbers to those invited before.
     */
    public void saveInvited(Collection<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        // Copies the stored set before adding, since the set returned by getStringSet must not be
        // changed. The union collapses duplicates: a stored {A, B} plus [B, C] saves {A, B, C}.
        Set<String> invited = new HashSet<String>(preferences.getStringSet(KEY_INVITED, new HashSet<String>()));
        invited.addAll(numbers);
        preferences.edit().putStringSet(KEY_INVITED, invited).apply();
    }
}
