/*
 * Presents the contacts list in a ContactsFragment for picking a number and closes with the chosen
 * result. A result with request code 65 and RESULT_OK is passed back to the caller unchanged, and
 * 65 is the request code Rates uses when it starts this activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.ui.ContactSelectListener;
import com.solvidor.TimeToCall.ui.ContactsFragment;
import com.solvidor.components.SolvidorFragmentActivity;

public class RatesContactActivity extends SolvidorFragmentActivity
{
    // ==============================================================================================
    // ==============================================================================================

    //  Properties
    //  ----------
    private ContactsFragment contactsFragment;

    // ==============================================================================================
    // ==============================================================================================

    //  Android Lifecycle
    //  -----------------

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Any other result code keeps this screen open so the user can pick again.
            case 65:
                if (resultCode == RESULT_OK)
                {
                    // setResult comes before finish so the caller receives this result code and
                    // intent.
                    setResult(resultCode, data);
                    finish();
                }
                break;
            default:
                break; //  do nothing intentionally
        }
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        setContentView(R.layout.contacts_expanded_activity);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        contactsFragment = new ContactsFragment();
        // contactSelectListener is a field initialized at construction, so it already exists when
        // setup runs here.
        contactsFragment.setup(contactSelectListener, null, null, true);

        fragmentTransaction.add(R.id.contacts_expanded_root, contactsFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only this activity's references are dropped; the fragment is left to the fragment
        // manager.
        contactSelectListener = null;
        contactsFragment = null;
    }

    // ==============================================================================================
    // ==============================================================================================

    //  Callbacks
    //  ---------
    private ContactSelectListener contactSelectListener = new RatesContactSelectListener(this);
}
