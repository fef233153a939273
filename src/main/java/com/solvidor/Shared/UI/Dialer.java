/*
 * Builds a phone dial pad from an inflated layout with twelve key views, a number display, and
 * call, contacts, backspace, hide and end buttons. Touching a key plays a DTMF tone through one
 * static ToneGenerator; clicking a key appends a character to rawNumber; backspace or a long press
 * on 0 removes one. Every edit rebuilds formattedNumber from rawNumber, applies NANP formatting
 * only while the keypad has not been shown, and copies the result to the number display. Button
 * presses and edits go to the OnKeyPressListener set through setOnKeyPress, and all of these calls
 * except the one in appendDigit skip a null check, so a listener must be set before the user can
 * interact.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvidor.util.DisplayUtils;

public class Dialer extends LinearLayout {
    /**
     * Static, so every Dialer instance shares one generator, created on first use by
     * getToneGenerator.
     */
    private static ToneGenerator toneGenerator;
    /**
     * Display copy of rawNumber. It is rebuilt from rawNumber after every edit and never edited
     * directly.
     */
    SpannableStringBuilder formattedNumber = new SpannableStringBuilder();
    OnKeyPressListener keyListener;
    /**
     * Digits and the * and # characters exactly as entered, with no separators;
     * getNumberUnformatted returns this text.
     */
    StringBuilder rawNumber = new StringBuilder(15);
    private View key0;
    private View key1;
    private View key2;
    private View key3;
    private View key4;
    private View key5;
    private View key6;
    private View key7;
    private View key8;
    private View key9;
    private View keyStar;
    private View keyHash;
    private View endButton;
    private LinearLayout keypadRow;
    private View keyRowPlaceholder;
    private RelativeLayout keyRowFrame;
    private RelativeLayout callButton;
    private ImageButton contactsButton;
    private AutoResizeTextView numberRow;
    private ImageButton backspaceButton;
    private TextView callLabelView;
    private TextView endLabelView;
    private TextView hideLabelView;
    private RelativeLayout keypadContainer;
    /**
     * Set to true by showKeypad and never cleared here, so from then on numbers are shown without
     * NANP separators.
     */
    private boolean keypadShown = false;
    /**
     * Fixed height for the key row frame in pixels, used by showKeypad when the keypad is not
     * expanded.
     */
    private int keypadRowHeight = 100;
    private String callLabel;
    private int labelType;
    private String displayName;
    private String hideLabel;
    private String endLabel;

    boolean tonesEnabled = true;

    private int nextFocusUpId = -1;

    public Dialer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate((Layouts.dialer), this, true);
        setOrientation(LinearLayout.VERTICAL);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At 120 dpi the height is a fixed 60 pixels; every other density converts 100 dip to
        // pixels.
        if (metrics.densityDpi == 120) {
            keypadRowHeight = 60;
        } else {
            keypadRowHeight = DisplayUtils.dipToPixels(context, 100.0F);
        }
        numberRow = (AutoResizeTextView) findViewById(ViewIds.dialer_tv_keyrow);
        numberRow.setText("");

        keyRowFrame = (RelativeLayout) findViewById(ViewIds.dialer_fl_keyrow);
        callButton = (RelativeLayout) findViewById(ViewIds.dialer_key_call);
        contactsButton = (ImageButton) findViewById(ViewIds.dialer_key_contacts);
        backspaceButton = (ImageButton) findViewById(ViewIds.dialer_key_backspace);

        keypadRow = (LinearLayout) findViewById(ViewIds.dialer_keypad_row);
        keyRowPlaceholder = (View) findViewById(ViewIds.dialer_keyrow_placeholder);

        // The display is given its text while it can still be resized, before the listeners are
        // attached.
        numberRow.setMeasureOverride(true);

        callLabelView = (TextView) findViewById(ViewIds.dialer_key_call_text);
        endLabelView = (TextView) findViewById(ViewIds.dialer_keypad_btn_end_text);
        hideLabelView = (TextView) findViewById(ViewIds.dialer_keypad_btn_hide);
        keypadContainer = (RelativeLayout) findViewById(ViewIds.dialer_keypad_container);

        if (nextFocusUpId != -1) {
            contactsButton.setNextFocusUpId(nextFocusUpId);
            backspaceButton.setNextFocusUpId(nextFocusUpId);
        }

        // Also setup the keypad buttons
        key0 = (View) findViewById(ViewIds.dialer_key_0);
        key1 = (View) findViewById(ViewIds.dialer_key_1);
        key2 = (View) findViewById(ViewIds.dialer_key_2);
        key3 = (View) findViewById(ViewIds.dialer_key_3);
        key4 = (View) findViewById(ViewIds.dialer_key_4);
        key5 = (View) findViewById(ViewIds.dialer_key_5);
        key6 = (View) findViewById(ViewIds.dialer_key_6);
        key7 = (View) findViewById(ViewIds.dialer_key_7);
        key8 = (View) findViewById(ViewIds.dialer_key_8);
        key9 = (View) findViewById(ViewIds.dialer_key_9);
        keyStar = (View) findViewById(ViewIds.dialer_key_star);
        keyHash = (View) findViewById(ViewIds.dialer_key_hash);

        // Only key 0 gets a long-click listener; a long press on it deletes a digit instead of
        // entering 0.
        key0.setOnTouchListener(keyTouchListener);
        key0.setOnClickListener(keyClickListener);
        key0.setOnLongClickListener(keyLongClickListener);

        key1.setOnClickListener(keyClickListener);
        key1.setOnTouchListener(keyTouchListener);
        key2.setOnClickListener(keyClickListener);
        key2.setOnTouchListener(keyTouchListener);
        key3.setOnClickListener(keyClickListener);
        key3.setOnTouchListener(keyTouchListener);
        key4.setOnClickListener(keyClickListener);
        key4.setOnTouchListener(keyTouchListener);
        key5.setOnClickListener(keyClickListener);
        key5.setOnTouchListener(keyTouchListener);
        key6.setOnClickListener(keyClickListener);
        key6.setOnTouchListener(keyTouchListener);
        key7.setOnClickListener(keyClickListener);
        key7.setOnTouchListener(keyTouchListener);
        key8.setOnClickListener(keyClickListener);
        key8.setOnTouchListener(keyTouchListener);
        key9.setOnClickListener(keyClickListener);
        key9.setOnTouchListener(keyTouchListener);
        keyStar.setOnClickListener(keyClickListener);
        keyStar.setOnTouchListener(keyTouchListener);
        keyHash.setOnClickListener(keyClickListener);
        keyHash.setOnTouchListener(keyTouchListener);

        endButton = (View) findViewById(ViewIds.dialer_keypad_btn_end);
        endButton.setOnClickListener(endClickListener);

        backspaceButton.setOnTouchListener(backspaceTouchListener);
        backspaceButton.setOnClickListener(backspaceClickListener);
        contactsButton.setOnClickListener(contactsClickListener);
        callButton.setOnClickListener(callClickListener);

        hideLabelView.setOnClickListener(hideClickListener);
        numberRow.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        callLabelView.setText(callLabel);
        hideLabelView.setText(hideLabel);
        endLabelView.setText(endLabel);

        // The keypad row starts hidden; showKeypad makes it visible.
        keypadRow.setVisibility(View.GONE);
    }

    /**
     * Any id not matched falls through to DialerKey.star, so this should only be called with the
     * twelve key views.
     */
    private DialerKey getKeyForView(View view) {
        int viewKeyId = view.getId();
        return viewKeyId == ViewIds.dialer_key_0 ? DialerKey.zero
                : viewKeyId == ViewIds.dialer_key_1 ? DialerKey.one
                : viewKeyId == ViewIds.dialer_key_2 ? DialerKey.two
                : viewKeyId == ViewIds.dialer_key_3 ? DialerKey.three
                : viewKeyId == ViewIds.dialer_key_4 ? DialerKey.four
                : viewKeyId == ViewIds.dialer_key_5 ? DialerKey.five
                : viewKeyId == ViewIds.dialer_key_6 ? DialerKey.six
                : viewKeyId == ViewIds.dialer_key_7 ? DialerKey.seven
                : viewKeyId == ViewIds.dialer_key_8 ? DialerKey.eight
                : viewKeyId == ViewIds.dialer_key_9 ? DialerKey.nine
                : viewKeyId == ViewIds.dialer_key_hash ? DialerKey.hash : DialerKey.star;
    }

    private OnTouchListener keyTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int viewKeyId = v.getId();
            // The index is added to TONE_DTMF_0, so key 5 plays TONE_DTMF_0 + 5. An unmatched id
            // gets 10.
            int tone = viewKeyId == ViewIds.dialer_key_0 ? 0
                    : viewKeyId == ViewIds.dialer_key_1 ? 1
                    : viewKeyId == ViewIds.dialer_key_2 ? 2
                    : viewKeyId == ViewIds.dialer_key_3 ? 3
                    : viewKeyId == ViewIds.dialer_key_4 ? 4
                    : viewKeyId == ViewIds.dialer_key_5 ? 5
                    : viewKeyId == ViewIds.dialer_key_6 ? 6
                    : viewKeyId == ViewIds.dialer_key_7 ? 7
                    : viewKeyId == ViewIds.dialer_key_8 ? 8
                    : viewKeyId == ViewIds.dialer_key_9 ? 9
                    : viewKeyId == ViewIds.dialer_key_hash ? 11 : 10;

            // On release or cancel, the key gets its normal background back and its padding is
            // reset to zero, matching what the click handlers do.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                View resetView = v;
                resetView.setBackgroundResource(getKeyForView(v) == DialerKey.star ? Drawables.key_star_bg
                        : getKeyForView(v) == DialerKey.hash ? Drawables.key_hash_bg
                        : (getKeyForView(v) == DialerKey.zero) ? Drawables.key_zero_bg
                        : Drawables.key_digit_bg);

                resetView.setPadding(0, 0, 0, 0);
            }

            // Returns false from handleKeyTone, so the view still handles the touch itself and
            // click and long-click events keep firing.
            return handleKeyTone(v, event, ToneGenerator.TONE_DTMF_0 + tone);
        }
    };

    /**
     * Maps the clicked key id to its character, with any unmatched id giving "*", and passes it to
     * appendDigit.
     */
    private final OnClickListener keyClickListener = new OnClickListener() {
        public void onClick(View v) {
            View view = (View) v;
            view.setBackgroundResource(getKeyForView(view) == DialerKey.star ? Drawables.key_star_bg
                    : getKeyForView(view) == DialerKey.hash ? Drawables.key_hash_bg
                    : (getKeyForView(view) == DialerKey.zero) ? Drawables.key_zero_bg
                    : Drawables.key_digit_bg);
            view.setPadding(0, 0, 0, 0);

            int viewKeyId = view.getId();

            String appendString = viewKeyId == ViewIds.dialer_key_0 ? "0"
                    : viewKeyId == ViewIds.dialer_key_1 ? "1"
                    : viewKeyId == ViewIds.dialer_key_2 ? "2"
                    : viewKeyId == ViewIds.dialer_key_3 ? "3"
                    : viewKeyId == ViewIds.dialer_key_4 ? "4"
                    : viewKeyId == ViewIds.dialer_key_5 ? "5"
                    : viewKeyId == ViewIds.dialer_key_6 ? "6"
                    : viewKeyId == ViewIds.dialer_key_7 ? "7"
                    : viewKeyId == ViewIds.dialer_key_8 ? "8"
                    : viewKeyId == ViewIds.dialer_key_9 ? "9"
                    : viewKeyId == ViewIds.dialer_key_hash ? "#" : "*";

            appendDigit(appendString);
        }
    };
    /**
     * Returning true for key 0 consumes the long press, so Android does not also deliver a click
     * and no "0" is appended. Any other key returns false and gets its normal click on release.
     */
    private final OnLongClickListener keyLongClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            View view = (View) v;
            view.setBackgroundResource(getKeyForView(view) == DialerKey.star ? Drawables.key_star_bg
                    : getKeyForView(view) == DialerKey.hash ? Drawables.key_hash_bg
                    : (getKeyForView(view) == DialerKey.zero) ? Drawables.key_zero_bg
                    : Drawables.key_digit_bg);
            view.setPadding(0, 0, 0, 0);

            int viewKeyId = view.getId();

            if (viewKeyId == ViewIds.dialer_key_0) {
                deleteDigit();
                // Clears the backspace button's pressed state after 50 ms, the same way a tapped
                // backspace does.
                handler.postDelayed(resetRunnable, 50);
                return true;
            }
            return false;
        }
    };

    /**
     * Example: rawNumber "555123" plus "4" becomes "5551234", which shows as 555-1234 while the
     * keypad has not been shown, or as 5551234 after it has.
     */
    private void appendDigit(String digit) {
        rawNumber.append(digit);
        formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
        if (!keypadShown) {
            PhoneNumberUtils.formatNanpNumber(formattedNumber);
        }
        numberRow.setText(formattedNumber.toString());

        // Only this listener call is null-checked, so digits can be typed before a listener is
        // set.
        if (keyListener != null) {
            keyListener.onKeyPressed(digit);
        }
    }

    /**
     * Starts the given tone on touch down and stops it when the touch ends,
     * is cancelled or moves off the key.
     */
    final boolean handleKeyTone(View view, MotionEvent event, int tone) {
        // Only starting a tone depends on tonesEnabled; stop is always sent, which is harmless
        // when nothing is playing. Moving off the key stops the tone but keeps the touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (tonesEnabled) {
                    getToneGenerator().startTone(tone);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getToneGenerator().stopTone();

                break;
            case MotionEvent.ACTION_MOVE:
                if (!view.isPressed()) {
                    getToneGenerator().stopTone();
                }

                break;
        }
        // Always returns false so the key view keeps its own press and click handling.
        return false;
    }

    /**
     * Created when the view is constructed and used only to post the delayed backspace reset.
     */
    Handler handler = new Handler();
    /**
     * Clears the backspace button's pressed state after a deletion, which keeps the press visible
     * for about 50 ms.
     */
    Runnable resetRunnable = new Runnable() {
        public void run() {
            backspaceButton.setPressed(false);
        }
    };

    private OnTouchListener backspaceTouchListener = new OnTouchListener() {
        int mCount = 0;

        public boolean onTouch(View v, MotionEvent event) {
            // Cancels a pending reset from an earlier touch, so an old runnable cannot clear the
            // pressed state during a new press.
            handler.removeCallbacks(resetRunnable);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCount = 0;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(resetRunnable, 50);
            }

            // The digit is deleted on release rather than on press, while mCount is below 3;
            // mCount is reset on every ACTION_DOWN.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mCount < 3) {
                    deleteDigit();
                    handler.postDelayed(resetRunnable, 50);
                }
            }
            // Returning false lets the button handle the touch itself, so it still shows pressed
            // and gets its click.
            return false;
        }
    };

    /**
     * On an empty number nothing is removed, but the display is still refreshed and onBackspace is
     * still reported.
     */
    final void deleteDigit() {
        if (rawNumber.length() > 0) {
            rawNumber.delete(rawNumber.length() - 1, rawNumber.length());
        }
        formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
        if (!keypadShown) {
            PhoneNumberUtils.formatNanpNumber(formattedNumber);
        }
        numberRow.setText(formattedNumber.toString());
        keyListener.onBackspace();
    }

    /**
     * A tap's deletion is done by backspaceTouchListener on ACTION_UP, so this click handler does
     * nothing.
     */
    private OnClickListener backspaceClickListener = new OnClickListener() {
        public void onClick(View v) {
        }
    };
    private OnClickListener contactsClickListener = new OnClickListener() {
        public void onClick(View v) {
            keyListener.onContactsPressed();
        }
    };
    private OnClickListener callClickListener = new OnClickListener() {
        public void onClick(View v) {
            keyListener.onCallPressed();
        }
    };

    private OnClickListener hideClickListener = new OnClickListener() {
        public void onClick(View v) {
            keyListener.onHidePressed();
        }
    };
    private OnClickListener endClickListener = new OnClickListener() {
        public void onClick(View v) {
            keyListener.onEndPressed();
        }
    };

    /**
     * Lazily creates the shared ToneGenerator.
     */
    private static ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            Log.d("solvidor", "Dialer.getToneGenerator() creating ToneGenerator");

            toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME - 30);
        }
        return toneGenerator;
    }

    /**
     * Goes through setCurrentNumber, so the listener is not notified.
     */
    public void clear() {
        setCurrentNumber("");
    }

    /**
     * The label views are updated right away when they exist; displayName and labelType are only
     * stored.
     */
    public void setContactInfo(String name, int type, String callString, String hideString,
            String end) {
        displayName = name;
        labelType = type;
        this.callLabel = callString;
        this.hideLabel = hideString;
        this.endLabel = end;

        if (callLabelView != null) {
            callLabelView.setText(callLabel);
        }
        if (hideLabelView != null) {
            hideLabelView.setText(hideLabel);
        }
        if (endLabelView != null) {
            endLabelView.setText(endLabel);
        }
    }

    /**
     * keypadShown becomes true whatever show is. With show true, the key row frame takes the
     * remaining height with weight 1 and the placeholder is hidden. With show false, the frame is
     * a centred fixed row of keypadRowHeight pixels and the placeholder is visible. In both cases
     * the contacts, call and backspace buttons are hidden, and down focus from *, 0 and # moves to
     * the end and hide buttons.
     */
    public void showKeypad(boolean show) {
        keypadShown = true;
        keypadRow.setVisibility(View.VISIBLE);
        keyRowFrame.setVisibility(View.VISIBLE);
        contactsButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        backspaceButton.setVisibility(View.GONE);
        keyStar.setNextFocusDownId(ViewIds.dialer_keypad_btn_end);
        keyHash.setNextFocusDownId(ViewIds.dialer_keypad_btn_hide);
        key0.setNextFocusDownId(ViewIds.dialer_keypad_btn_hide);

        LayoutParams params = null;
        if (show) {
            params = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            params.weight = 1;
            keyRowPlaceholder.setVisibility(View.GONE);
        } else {
            params = new LayoutParams(LayoutParams.FILL_PARENT,
                    keypadRowHeight);
            params.gravity = Gravity.CENTER;
            keyRowPlaceholder.setVisibility(View.VISIBLE);
        }
        keyRowFrame.setLayoutParams(params);
        invalidate();
    }

    /**
     * The numberRow parameter hides the field of the same name and controls keyRowFrame, the frame
     * around the number display.
     */
    public void setButtonVisibility(boolean numberRow, boolean contacts, boolean call,
            boolean back) {
        if (numberRow) {
            keyRowFrame.setVisibility(View.VISIBLE);
        } else {
            keyRowFrame.setVisibility(View.GONE);
        }
        if (contacts) {
            contactsButton.setVisibility(View.VISIBLE);
        } else {
            contactsButton.setVisibility(View.GONE);
        }
        if (call) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }
        if (back) {
            backspaceButton.setVisibility(View.VISIBLE);
        } else {
            backspaceButton.setVisibility(View.GONE);
        }

    }

    /**
     * Cancels any pending delayed reset before unpressing, so a queued runnable cannot run later.
     */
    public void resetBackspace() {
        handler.removeCallbacks(resetRunnable);
        backspaceButton.setPressed(false);
    }

    public void pressCallButton() {
        callButton.performClick();
    }

    public boolean getCallButtonState() {
        return callButton.isEnabled();
    }

    /**
     * Includes NANP separators only if the keypad had not been shown at the last edit.
     */
    public String getNumberFormatted() {
        return formattedNumber.toString();
    }

    public AutoResizeTextView getNumberRow() {
        return numberRow;
    }

    public String getNumberUnformatted() {
        return rawNumber.toString();
    }

    /**
     * Widths split w into thirds, with any remainder going to the middle column. For example, w =
     * 1081 gives 360, 361 and 360. Key heights come from the display rather than from h: a
     * 1920-pixel display gives a 1248-pixel container and 249-pixel key rows. The local
     * keypadRowHeight hides the field of the same name.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            int keypadRowWidth = w / 3;

            if (keypadRowWidth != 0) {
                key1.getLayoutParams().width = keypadRowWidth;
                key2.getLayoutParams().width = keypadRowWidth + (w % 3);
                key3.getLayoutParams().width = keypadRowWidth;
            }

            int keypadContainerHeight = (int) ((d.getHeight() * 0.65));

            if (keypadContainerHeight != 0) {
                keypadContainer.getLayoutParams().height = keypadContainerHeight;
                int keypadRowHeight = keypadContainerHeight / 5;

                key1.getLayoutParams().height = keypadRowHeight;
                key2.getLayoutParams().height = keypadRowHeight;
                key3.getLayoutParams().height = keypadRowHeight;
                key4.getLayoutParams().height = keypadRowHeight;
                key5.getLayoutParams().height = keypadRowHeight;
                key6.getLayoutParams().height = keypadRowHeight;
                key7.getLayoutParams().height = keypadRowHeight;
                key8.getLayoutParams().height = keypadRowHeight;
                key9.getLayoutParams().height = keypadRowHeight;
                key0.getLayoutParams().height = keypadRowHeight;
                keyHash.getLayoutParams().height = keypadRowHeight;
                keyStar.getLayoutParams().height = keypadRowHeight;
            }

            // Measures the view again at exactly the new size so the changed layout params are
            // applied.
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        }
    }

    public void setCallButtonState(boolean enabled) {
        callButton.setEnabled(enabled);
    }

    /**
     * stripSeparators removes separators before formatting is applied again. For example, "(555)
     * 123-4567" is stored as 5551234567 and shown as 555-123-4567 while the keypad has not been
     * shown. The listener is not notified.
     */
    public void setCurrentNumber(String text) {
        rawNumber.replace(0, rawNumber.length(), PhoneNumberUtils.stripSeparators(text));
        formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
        if (!keypadShown) {
            PhoneNumberUtils.formatNanpNumber(formattedNumber);
        }
        numberRow.setText(formattedNumber.toString());
    }

    public void setOnKeyPress(OnKeyPressListener listener) {
        keyListener = listener;
    }

    public void setTonesEnabled(boolean enabled) {
        this.tonesEnabled = enabled;
    }

    /**
     * The id is stored and, once the views are inflated, also applied to the backspace and
     * contacts buttons.
     */
    public void setUpFocus(int id) {
        nextFocusUpId = id;

        if (backspaceButton != null) {
            backspaceButton.setNextFocusUpId(id);
        }
        if (contactsButton != null) {
            contactsButton.setNextFocusUpId(id);
        }
    }
}
