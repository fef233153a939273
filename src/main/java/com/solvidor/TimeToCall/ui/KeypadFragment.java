/*
 * Shows a Dialer keypad, listens to its keys, and turns the call key into a call through
 * CallingIntermediate and the contacts key into a switch to Main's contacts tab. A number given to
 * setNumber before the view exists is kept in pendingNumber and applied once onCreateView has
 * built the Dialer. onResume reopens the keypad and shows its buttons, since the hide key can
 * close it. The digit, plus and backspace callbacks do nothing here.
 */
package com.solvidor.TimeToCall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvidor.TimeToCall.Activities.CallingIntermediate;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.views.Dialer;
import com.solvidor.TimeToCall.views.OnKeyPressListener;

/**
 * The Keypad tab: dials a typed number. Main hands it a number to call (a CALL_PRIVILEGED start).
 */
public class KeypadFragment extends Fragment implements OnKeyPressListener {

    private Dialer dialer;
    /**
     * Holds a number set while dialer is still null; onCreateView applies it and clears it.
     */
    private String pendingNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.keypad_fragment, container, false);
        dialer = (Dialer) view.findViewById(R.id.keypad_dialer);
        dialer.setOnKeyPress(this);
        dialer.setLabels(null, 0, getString(R.string.keypad_call), getString(R.string.keypad_hide), getString(R.string.keypad_clear));
        // Cleared after use, so a later recreation of the view does not bring back an old number.
        if (pendingNumber != null) {
            dialer.setCurrentNumber(pendingNumber);
            pendingNumber = null;
        }
        return view;
    }

    /**
     * The keypad opens again whenever the tab shows, since its hide key closes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // dialer is assigned in onCreateView, which the fragment lifecycle runs before onResume.
        dialer.showKeypad(false);
        dialer.setButtonsVisible(true, true, true, true);
    }

    /**
     * Writes straight to the Dialer when the view exists, otherwise defers the number to
     * onCreateView.
     */
    public void setNumber(String number) {
        if (dialer != null) {
            dialer.setCurrentNumber(number);
        } else {
            pendingNumber = number;
        }
    }

    @Override
    public void onCallPressed() {
        String number = dialer.getNumberUnformatted();
        // An empty keypad starts no call.
        if (number.length() > 0) {
            CallingIntermediate.startDialerCall(getActivity(), number, null, false);
        }
    }

    /**
     * The cast requires the host activity to be Main; any other host throws ClassCastException
     * here.
     */
    @Override
    public void onContactsPressed() {
        ((Main) getActivity()).showTab(Main.TAB_CONTACTS);
    }

    @Override
    public void onEndPressed() {
        // The end key only clears the typed number.
        dialer.clearNumber();
    }

    @Override
    public void onKeyPressed(String digit) {
    }

    @Override
    public void onPlusEntered() {
    }

    @Override
    public void onBackspace() {
    }
}
