/*
 * Phone keypad view that stores the entered number as raw characters in rawNumber and rebuilds a
 * display copy in formattedNumber after every change. North American formatting is applied only
 * while the keypad is closed. Key clicks append characters and key touches play DTMF tones through
 * one shared ToneGenerator. A long press on 0 enters a plus sign, backspace deletes one character,
 * and holding backspace for a second clears the number. Call, contacts, end, backspace and
 * long-press events call the OnKeyPressListener without a null check, so it must be set first with
 * setOnKeyPress.
 */
package com.solvidor.TimeToCall.views;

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

import com.solvidor.Shared.UI.AutoResizeTextView;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.util.DimensionUtils;

/**
 * A number dialer
 * <p>It includes a number field, a contact selection button, a call button, and a dialer (hideable)
 */
public class Dialer extends LinearLayout {

  /**
   * Static, so all Dialer instances share one generator; it is created lazily on first use.
   */
  private static ToneGenerator toneGenerator;
  private AutoResizeTextView numberRow;
  private RelativeLayout numberRowFrame;
  OnKeyPressListener keyListener;
  /**
   * Display copy, always rebuilt from rawNumber rather than edited directly.
   */
  SpannableStringBuilder formattedNumber = new SpannableStringBuilder();
  /**
   * Holds the characters as entered, with no formatting separators; formattedNumber and the number
   * row text are derived from it.
   */
  StringBuilder rawNumber = new StringBuilder(15);
  private LinearLayout keypadRow;
  private View keyRowPlaceholder;
  /**
   * -1 means no focus override; setUpFocus stores a view id here and applies it to the contacts
   * and backspace buttons.
   */
  private int nextFocusUpId = -1;
  private View contactInfoLayout;
  private TextView contactDisplayName;
  private TextView contactTypeLabel;
  private String contactType;
  private int contactTypeIndex;
  private boolean showContactInfo = false;
  /**
   * True while the keypad row is shown; formatting is skipped while it is set, so each entered key
   * appears as typed.
   */
  private boolean keypadOpen = false;
  /**
   * Pixel height of the number row when it is not expanded: 60 on low-density screens, otherwise
   * 100 dp converted to pixels.
   */
  private int keyRowHeight = 100;
  // Set true if sound should be enaled on key entry.
  boolean tonesEnabled = true;
  private String callLabel;
  private String hideLabel;
  private String endLabel;
  private ImageButton contactsButton;
  private RelativeLayout callButton;
  private ImageButton backspaceButton;
  private TextView callText;
  private View endButton;
  private TextView endText;
  private TextView hideText;
  // Views in the keypad row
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
  private RelativeLayout keypadContainer;

  public Dialer(Context context, AttributeSet attributes) {
    super(context, attributes);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaching the inflated layout to this view is what lets the findViewById calls below find
    // the children.
    inflater.inflate(R.layout.dialer, this, true);

    // vertical
    setOrientation(LinearLayout.VERTICAL);

    // key row height depends on the screen density
    if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW)
      keyRowHeight = 60;
    else
      keyRowHeight = DimensionUtils.dpToPx(context, 100.0F);

    // setup the key row;
    numberRow = (AutoResizeTextView) findViewById(R.id.dialer_tv_keyrow);
    numberRow.setText("");
    numberRowFrame = (RelativeLayout) findViewById(R.id.dialer_fl_keyrow);
    // retrieve the rest of the layout
    callButton = (RelativeLayout) findViewById(R.id.dialer_key_call);
    contactsButton = (ImageButton) findViewById(R.id.dialer_key_contacts);
    backspaceButton = (ImageButton) findViewById(R.id.dialer_key_backspace);
    keypadRow = (LinearLayout) findViewById(R.id.dialer_keypad_row);
    keyRowPlaceholder = findViewById(R.id.dialer_keyrow_placeholder);
    contactInfoLayout = findViewById(R.id.dialer_contact_info_layout);
    contactDisplayName = (TextView) findViewById(R.id.dialer_contact_info_display_name);
    contactTypeLabel = (TextView) findViewById(R.id.dialer_contact_info_type_label);
    numberRow.setMeasureOverride(true);
    callText = (TextView) findViewById(R.id.dialer_key_call_text);
    endText = (TextView) findViewById(R.id.dialer_keypad_btn_end_text);
    hideText = (TextView) findViewById(R.id.dialer_keypad_btn_hide);
    keypadContainer = (RelativeLayout) findViewById(R.id.dialer_keypad_container);

    if (nextFocusUpId != -1) {
      contactsButton.setNextFocusUpId(nextFocusUpId);
      backspaceButton.setNextFocusUpId(nextFocusUpId);
    }

    key0 = findViewById(R.id.dialer_key_0);
    key1 = findViewById(R.id.dialer_key_1);
    key2 = findViewById(R.id.dialer_key_2);
    key3 = findViewById(R.id.dialer_key_3);
    key4 = findViewById(R.id.dialer_key_4);
    key5 = findViewById(R.id.dialer_key_5);
    key6 = findViewById(R.id.dialer_key_6);
    key7 = findViewById(R.id.dialer_key_7);
    key8 = findViewById(R.id.dialer_key_8);
    key9 = findViewById(R.id.dialer_key_9);
    keyStar = findViewById(R.id.dialer_key_star);
    keyHash = findViewById(R.id.dialer_key_hash);

    // Only key 0 gets a long-click listener, which enters the plus sign.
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

    endButton = findViewById(R.id.dialer_keypad_btn_end);
    endButton.setOnClickListener(endClickListener);
    backspaceButton.setOnTouchListener(backspaceTouchListener);
    backspaceButton.setOnClickListener(backspaceClickListener);
    contactsButton.setOnClickListener(contactsClickListener);
    callButton.setOnClickListener(callClickListener);
    hideText.setOnClickListener(hideClickListener);
    // Fires for every setText the dialer makes, clears included, so each change can start a
    // contact lookup.
    numberRow.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        lookupContact();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    // sets the labels. May be null, which is fine, because setLabels will be called later
    callText.setText(callLabel);
    hideText.setText(hideLabel);
    endText.setText(endLabel);

    // The keypad starts hidden until showKeypad is called.
    keypadRow.setVisibility(View.GONE);
  }

  /**
   * Enables or disables the twelve keys, e.g. while a call cannot take DTMF yet.
   */
  public void setKeysEnabled(boolean enabled) {
    View[] keys = {key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, keyHash};
    for (View key : keys) {
      key.setEnabled(enabled);
    }
  }

  public void setOnKeyPress(OnKeyPressListener listener) {
    this.keyListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      Display d = wm.getDefaultDisplay();
      // Splits the width into three columns and gives the remainder to the middle one. For w =
      // 1000, the first row gets 333, 334 and 333 pixels. When the third is zero (w below 3), the
      // widths are left unchanged.
      int keypadRowWidth = w / 3;
      if (keypadRowWidth != 0) {
        key1.getLayoutParams().width = keypadRowWidth;
        key2.getLayoutParams().width = w % 3 + keypadRowWidth;
        key3.getLayoutParams().width = keypadRowWidth;
      }

      // The keypad container takes 65% of the display height, and each key gets one fifth of that.
      // A 1920-pixel display gives a 1248-pixel container and 249-pixel keys.
      int keypadContainerHeight = (int) (d.getHeight() * 0.65);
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
      // Measures again at the exact new size so the changed layout params take effect.
      measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
  }

  /**
   * The id is stored and, when the buttons already exist, applied right away.
   */
  public void setUpFocus(int id) {
    nextFocusUpId = id;
    if (backspaceButton != null)
      backspaceButton.setNextFocusUpId(id);
    if (contactsButton != null)
      contactsButton.setNextFocusUpId(id);

  }

  /**
   * Set the call and hide labels
   *
   * @param callLabel the call label.
   * @param hideLabel hide label
   */
  public void setLabels(String contactType, int contactTypeIndex, String callLabel, String hideLabel, String endLabel) {
    this.contactType = contactType;
    this.contactTypeIndex = contactTypeIndex;
    this.callLabel = callLabel;
    this.hideLabel = hideLabel;
    this.endLabel = endLabel;
    if (callText != null) {
      callText.setText(this.callLabel);
    }
    if (hideText != null) {
      hideText.setText(this.hideLabel);
    }
    if (endText != null) {
      endText.setText(this.endLabel);
    }
  }

  /**
   * Sets whether tones (sounds) should be turned on or off when the keys are pressed
   *
   * @param tonesEnabled true if tones (sounds) should be turned on, false otherwise
   */
  public void setTonesEnabled(boolean tonesEnabled) {
    this.tonesEnabled = tonesEnabled;
  }

  /**
   * Sets which buttons are visible
   *
   * @param numberRow which should show the number row itself
   * @param contacts  which should show the contact selection
   * @param call      which should show the call button
   */
  public void setButtonsVisible(boolean numberRow, boolean contacts, boolean call, boolean backspace) {
    // current layouts assume that the keys are all visible
    // as such, we will hide them one by one to avoid having to
    // fuss with differing layouts
    if (numberRow) {
      numberRowFrame.setVisibility(View.VISIBLE);
    } else {
      numberRowFrame.setVisibility(View.GONE);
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
    if (backspace) {
      backspaceButton.setVisibility(View.VISIBLE);
    } else {
      backspaceButton.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the keypad. It shows the keypad and number rows and hides the contacts, call and
   * backspace buttons, overriding setButtonsVisible. With expand, the number row takes all
   * remaining height (weight 1) and the placeholder is hidden. Otherwise it gets the fixed
   * keyRowHeight, centered, with the placeholder shown. Text already on screen is not reformatted
   * here; only later edits appear unformatted.
   */
  public void showKeypad(boolean expand) {
    keypadOpen = true;
    // display the keypad
    keypadRow.setVisibility(View.VISIBLE);
    numberRowFrame.setVisibility(View.VISIBLE);
    contactsButton.setVisibility(View.GONE);
    callButton.setVisibility(View.GONE);
    backspaceButton.setVisibility(View.GONE);

    // Moving focus down from the bottom key row goes to the end and hide buttons.
    keyStar.setNextFocusDownId(R.id.dialer_keypad_btn_end);
    keyHash.setNextFocusDownId(R.id.dialer_keypad_btn_hide);
    key0.setNextFocusDownId(R.id.dialer_keypad_btn_hide);

    // move the numberRow to the proper place
    LinearLayout.LayoutParams numberRowLayout;
    if (expand) {
      numberRowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT);
      numberRowLayout.weight = 1f;
      keyRowPlaceholder.setVisibility(View.GONE);
    } else {
      numberRowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyRowHeight);
      numberRowLayout.gravity = Gravity.CENTER;
      keyRowPlaceholder.setVisibility(View.VISIBLE);
    }
    numberRowFrame.setLayoutParams(numberRowLayout);
    invalidate();
  }

  /**
   * Besides showing or hiding the contact area, this flag decides whether text changes start a
   * lookup.
   */
  public void setShowContactInfo(boolean show) {
    showContactInfo = show;
    contactInfoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Returns the number, with formatting if it is not being entered with the numeric keypad visible.
   */
  public String getNumberFormatted() {
    return formattedNumber.toString();
  }

  /**
   * Returns the number, without any separator such as ()-, spaces
   */
  public String getNumberUnformatted() {
    return rawNumber.toString();
  }

  /**
   * Sets the enabled state of the call button
   *
   * @param enabled true for enabled, false otherwise
   */
  public void setCallButtonState(boolean enabled) {
    callButton.setEnabled(enabled);
  }

  /**
   * @return the enabled state of the call button
   */
  public boolean getCallButtonState() {
    return callButton.isEnabled();
  }

  /**
   * Separators are stripped before storing, so "(212) 555-1234" is kept as "2125551234". With the
   * keypad closed, the display copy is then formatted in place as a North American number.
   */
  public void setCurrentNumber(String newNumber) {
    // strip out the formatted characters used in displaying the number text field
    rawNumber.replace(0, rawNumber.length(), PhoneNumberUtils.stripSeparators(newNumber));
    formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
    if (!keypadOpen) {
      // format the string appropriately
      PhoneNumberUtils.formatNanpNumber(formattedNumber);
    }
    numberRow.setText(formattedNumber.toString());
  }

  /**
   * Goes through setCurrentNumber, so the key listener is not notified.
   */
  public void clearNumber() {
    setCurrentNumber("");
  }

  public AutoResizeTextView getNumberRow() {
    return numberRow;
  }

  /**
   * Any id not listed, the star key included, maps to star.
   */
  private DialerKey keyForView(View v) {
    switch (v.getId()) {
      case R.id.dialer_key_0:
        return DialerKey.zero;
      case R.id.dialer_key_1:
        return DialerKey.one;
      case R.id.dialer_key_2:
        return DialerKey.two;
      case R.id.dialer_key_3:
        return DialerKey.three;
      case R.id.dialer_key_4:
        return DialerKey.four;
      case R.id.dialer_key_5:
        return DialerKey.five;
      case R.id.dialer_key_6:
        return DialerKey.six;
      case R.id.dialer_key_7:
        return DialerKey.seven;
      case R.id.dialer_key_8:
        return DialerKey.eight;
      case R.id.dialer_key_9:
        return DialerKey.nine;
      case R.id.dialer_key_hash:
        return DialerKey.hash;

    }
    return DialerKey.star;
  }

  /**
   * Appends to the raw number, rebuilds and shows the display copy, then reports the character to
   * the listener if one is set.
   */
  private void appendDigit(String digit) {
    rawNumber.append(digit);
    formattedNumber.replace(0, formattedNumber.length(), rawNumber.toString());
    if (!keypadOpen) {
      // format the string appropriately
      PhoneNumberUtils.formatNanpNumber(formattedNumber);
    }
    numberRow.setText(formattedNumber.toString());
    if (keyListener != null)
      keyListener.onKeyPressed(digit);
  }

  /**
   * Plays the tone while the key is held if tones are enabled, and stops it when a move leaves the key or on up or
   * cancel. It always returns false so the click listener still fires and appends the character.
   */
  final boolean handleKeyTouch(View v, MotionEvent event, int sound) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        if (!v.isPressed()) {
          // stopTone runs even when tones are disabled, and also when the finger slides off the
          // key, so a tone is never left playing.
          getToneGenerator().stopTone();
        }
        break;
      case MotionEvent.ACTION_DOWN:
        if (tonesEnabled)
          getToneGenerator().startTone(sound);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getToneGenerator().stopTone();
        break;
    }
    return false;
  }

  /**
   * Runs clearRunnable for the backspace hold; it posts to the thread that built the view.
   */
  Handler handler = new Handler();

  private OnTouchListener keyTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return handleKeyTouch(v, event, getSound(v));
    }

    // The default case covers key 0; star and hash map to the S and P DTMF tones.
    private int getSound(View keyPadView) {
      switch (keyPadView.getId()) {
        case R.id.dialer_key_1:
          return ToneGenerator.TONE_DTMF_1;
        case R.id.dialer_key_2:
          return ToneGenerator.TONE_DTMF_2;
        case R.id.dialer_key_3:
          return ToneGenerator.TONE_DTMF_3;
        case R.id.dialer_key_4:
          return ToneGenerator.TONE_DTMF_4;
        case R.id.dialer_key_5:
          return ToneGenerator.TONE_DTMF_5;
        case R.id.dialer_key_6:
          return ToneGenerator.TONE_DTMF_6;
        case R.id.dialer_key_7:
          return ToneGenerator.TONE_DTMF_7;
        case R.id.dialer_key_8:
          return ToneGenerator.TONE_DTMF_8;
        case R.id.dialer_key_9:
          return ToneGenerator.TONE_DTMF_9;
        case R.id.dialer_key_star:
          return ToneGenerator.TONE_DTMF_S;
        case R.id.dialer_key_hash:
          return ToneGenerator.TONE_DTMF_P;
        default:
          return ToneGenerator.TONE_DTMF_0;
      }
    }
  };

  /**
   * The appended text is the string form of the DialerKey that matches the clicked view.
   */
  private OnClickListener keyClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      appendDigit(keyForView(v).toString());
    }
  };

  /**
   * Plays on the ring stream at volume 70 on ToneGenerator's 0 to 100 scale.
   */
  private static ToneGenerator getToneGenerator() {
    if (toneGenerator == null) {
      Log.d("solvidor", "Dialer.getToneGenerator() creating ToneGenerator");
      toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, 70);
    }
    return toneGenerator;
  }

  private OnLongClickListener keyLongClickListener = new OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      // Returning true consumes the long press, so the click that would append 0 does not follow
      // and only the plus sign is entered.
      appendDigit("+");
      keyListener.onPlusEntered();
      return true;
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
    if (!keypadOpen) {
      // format the string appropriately
      PhoneNumberUtils.formatNanpNumber(formattedNumber);
    }
    numberRow.setText(formattedNumber.toString());
    keyListener.onBackspace();
  }

  /**
   * Runs after backspace has been held for one second. It releases the pressed state and deletes
   * one character, reporting onBackspace once. It then clears the rest and fires a long click on
   * the button for any long-click listener on it.
   */
  Runnable clearRunnable = new Runnable() {
    @Override
    public void run() {
      backspaceButton.setPressed(false);
      deleteDigit();
      clearNumber();
      backspaceButton.performLongClick();
    }
  };

  public void cancelBackspace() {
    handler.removeCallbacks(clearRunnable);
    backspaceButton.setPressed(false);
  }

  /**
   * DOWN schedules the clear in 1000 ms, and MOVE leaves it pending. Any other action, such as UP
   * or CANCEL, cancels it through cancelBackspace. Every branch returns false, so a short tap
   * still deletes a single character through the click listener.
   */
  private OnTouchListener backspaceTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
        handler.postDelayed(clearRunnable, 1000);
        return false;
      } else if (action == MotionEvent.ACTION_MOVE) {
        return false;
      }
      cancelBackspace();
      return false; // allow the click listener to be trigger as well.
    }
  };

  private OnClickListener backspaceClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      deleteDigit();
    }
  };

  /**
   * Starts a new ContactLookupTask for each change while contact info is shown; nothing is looked
   * up otherwise.
   */
  final void lookupContact() {
    if (showContactInfo) {
      ContactLookupTask fetcher = new ContactLookupTask(this);
      fetcher.start();
    }
  }

  final void setContactText(CharSequence name, CharSequence type) {
    contactDisplayName.setText(name);
    contactTypeLabel.setText(type);
  }

  /**
   * Goes through the click listener, so it behaves like a tap and calls onCallPressed.
   */
  public void pressCall() {
    callButton.performClick();
  }

  private OnClickListener contactsClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      keyListener.onContactsPressed();
    }
  };

  private OnClickListener callClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      keyListener.onCallPressed();
    }
  };
  private OnClickListener hideClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      setKeypadShown(false);
    }

    // Only the hide path is reached from this listener. Hiding restores the fixed-height number
    // row and hides the placeholder. It clears keypadOpen before reformatting, so the number is
    // shown formatted again.
    private void setKeypadShown(boolean showKeypad) {
      if (showKeypad != keypadOpen) {
        if (showKeypad) {
          showKeypad(true);
        } else {
          //initial state
          keypadRow.setVisibility(View.GONE);
          LinearLayout.LayoutParams numberRowLayout;
          numberRowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyRowHeight);
          numberRowLayout.gravity = Gravity.CENTER;
          keyRowPlaceholder.setVisibility(View.GONE);
          numberRowFrame.setLayoutParams(numberRowLayout);
          keypadOpen = false;

          invalidate();

          // reformat the number as the user has changed the size
          String tempNumber = "";
          if (rawNumber.length() != 0)
            tempNumber = rawNumber.toString();
          formattedNumber.replace(0, formattedNumber.length(), tempNumber);
          PhoneNumberUtils.formatNanpNumber(formattedNumber);
          numberRow.setText(formattedNumber.toString());
        }
      }
    }
  };
  private OnClickListener endClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      keyListener.onEndPressed();

    }
  };

}
