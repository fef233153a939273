/*
 * Builds the app's own dialog on Dialog by inflating one layout and switching its parts on: each
 * part keeps the visibility the layout gives it until a setter fills that view and makes it
 * visible. Setters return the same instance, so calls can be chained before show(). Many setters
 * are aliases that forward to one core method: setMessage, setIndeterminate, setSpinnerFrames,
 * setPositiveButton, setNegativeButton, setNeutralButton or the private button helper. The
 * autoDismiss flag is read when a button is clicked, not when the button is set up, so
 * setAutoDismiss also affects buttons configured before it.
 */
package com.solvidor.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;

/**
 * The app's dialog: a title, a message with an optional spinner, an optional custom view and
 * checkbox, and up to three buttons (negative, neutral, positive from left to right). Each setter
 * shows its part and returns the builder. A button runs its listener and then closes the dialog,
 * unless setAutoDismiss(false) was called.
 */
public class ProgressDialogBuilder extends Dialog {

    /**
     * The constructor looks these views up once, and the setters then write to them directly.
     */
    private final TextView title;
    private final TextView message;
    private final ImageView spinner;
    private final CheckBox checkbox;
    /**
     * Each button's wrapper listener reads this flag after the caller's listener has run.
     */
    private boolean autoDismiss = true;

    public ProgressDialogBuilder(Context context, int theme) {
        super(context, theme);
        // This must come before setContentView, because Android throws when a window feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.solvidor_dialog);
        // Each lookup and cast assumes the solvidor_dialog layout has a view of that type under
        // that id.
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
        spinner = (ImageView) findViewById(R.id.dialog_spinner);
        checkbox = (CheckBox) findViewById(R.id.dialog_checkbox);
        // The close button is wired here, but only setCloseable shows or hides it. It uses
        // cancel() rather than dismiss(), so a cancel listener runs when the user closes the
        // dialog this way.
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    // Title and message

    @Override
    public void setTitle(CharSequence text) {
        // The text goes into the layout's title view, because the window's own title bar was
        // removed in the constructor.
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * withIcon puts the app's icon before the title.
     */
    public ProgressDialogBuilder setTitle(CharSequence text, boolean withIcon) {
        // An icon id of 0 clears the left drawable, so withIcon set to false also removes an icon
        // set earlier.
        return setTitleWithIcon(text, withIcon ? getContext().getApplicationInfo().icon : 0);
    }

    public ProgressDialogBuilder setTitle(CharSequence text, int iconResId) {
        return setTitleWithIcon(text, iconResId);
    }

    public ProgressDialogBuilder setTitleWithIcon(CharSequence text, int iconResId) {
        setTitle(text);
        // The icon is drawn at its intrinsic size to the left of the title text.
        title.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        return this;
    }

    /**
     * Core method for setMessageText, setBodyText and setMessageResource.
     */
    public ProgressDialogBuilder setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressDialogBuilder setMessageText(CharSequence text) {
        return setMessage(text);
    }

    public ProgressDialogBuilder setBodyText(CharSequence text) {
        return setMessage(text);
    }

    public ProgressDialogBuilder setMessageResource(int resId) {
        return setMessage(getContext().getString(resId));
    }

    // Spinner

    /**
     * Shows the spinner beside the message; it turns through the frames given to setSpinnerFrames.
     */
    public ProgressDialogBuilder setIndeterminate(boolean show) {
        // GONE rather than INVISIBLE, so a hidden spinner takes no room beside the message.
        spinner.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ProgressDialogBuilder setShowSpinner(boolean show) {
        return setIndeterminate(show);
    }

    public ProgressDialogBuilder setSpinnerEnabled(boolean show) {
        return setIndeterminate(show);
    }

    /**
     * The spinner's frames, each shown for 100 ms in a loop.
     */
    public ProgressDialogBuilder setSpinnerFrames(int... drawableResIds) {
        // A new drawable is made on each call, so it replaces earlier frames rather than adding to
        // them. For example, three ids give one loop every 300 ms.
        AnimationDrawable animation = new AnimationDrawable();
        for (int resId : drawableResIds) {
            animation.addFrame(getContext().getResources().getDrawable(resId), 100);
        }
        animation.setOneShot(false);
        spinner.setImageDrawable(animation);
        // The animation is started here, not when the spinner is shown.
        animation.start();
        return this;
    }

    public ProgressDialogBuilder setSpinnerDrawables(int... drawableResIds) {
        return setSpinnerFrames(drawableResIds);
    }

    public ProgressDialogBuilder setSpinnerImages(int... drawableResIds) {
        return setSpinnerFrames(drawableResIds);
    }

    // Custom view and checkbox

    /**
     * Puts view below the message; replaceContent hides the title and message.
     */
    public ProgressDialogBuilder setCustomView(View view, boolean replaceContent) {
        FrameLayout custom = (FrameLayout) findViewById(R.id.dialog_custom);
        // Clearing first means a second call replaces the earlier custom view instead of stacking
        // a new one under it.
        custom.removeAllViews();
        custom.addView(view);
        custom.setVisibility(View.VISIBLE);
        // The parts are only hidden. A later setTitle shows the title again because it sets the
        // title VISIBLE, while dialog_content stays GONE, so a later setMessage still stays
        // unseen.
        if (replaceContent) {
            title.setVisibility(View.GONE);
            findViewById(R.id.dialog_content).setVisibility(View.GONE);
        }
        return this;
    }

    public ProgressDialogBuilder setCheckboxText(CharSequence text) {
        checkbox.setText(text);
        checkbox.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressDialogBuilder setCheckboxChecked(boolean checked) {
        // This also shows the box, so a checked box can appear even with no text set.
        checkbox.setChecked(checked);
        checkbox.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressDialogBuilder setCheckboxListener(CompoundButton.OnCheckedChangeListener listener) {
        // This does not change visibility. Set the text or the checked state as well, or the box
        // keeps the layout's visibility.
        checkbox.setOnCheckedChangeListener(listener);
        return this;
    }

    // Closing

    /**
     * Shows a close button at the top that cancels the dialog.
     */
    public ProgressDialogBuilder setCloseable(boolean closeable) {
        findViewById(R.id.dialog_close).setVisibility(closeable ? View.VISIBLE : View.GONE);
        return this;
    }

    public ProgressDialogBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public ProgressDialogBuilder setDismissOnTouchOutside(boolean dismiss) {
        // A tap outside the window cancels the dialog, which runs a cancel listener as the close
        // button does.
        setCanceledOnTouchOutside(dismiss);
        return this;
    }

    // Buttons

    public ProgressDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
        // A background id of 0 keeps the button's current background.
        return button(R.id.dialog_positive, text, listener, 0);
    }

    public ProgressDialogBuilder setPositiveButton(int textResId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textResId), listener);
    }

    public ProgressDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener, int backgroundResId) {
        return button(R.id.dialog_positive, text, listener, backgroundResId);
    }

    /**
     * dialogWidth sets the dialog's width in pixels.
     */
    public ProgressDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener, int backgroundResId, int dialogWidth) {
        // The width applies to the whole window, not just the button, and the height still wraps
        // its content. ScreenUtils.getDialogWidth gives one such pixel value.
        getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        return button(R.id.dialog_positive, text, listener, backgroundResId);
    }

    public ProgressDialogBuilder setPositiveButtonResource(int textResId, View.OnClickListener listener) {
        return setPositiveButton(textResId, listener);
    }

    public ProgressDialogBuilder setPositiveButtonStyled(CharSequence text, View.OnClickListener listener, int backgroundResId) {
        return setPositiveButton(text, listener, backgroundResId);
    }

    public ProgressDialogBuilder setStyledPositiveButton(CharSequence text, View.OnClickListener listener, int backgroundResId, int dialogWidth) {
        return setPositiveButton(text, listener, backgroundResId, dialogWidth);
    }

    public ProgressDialogBuilder setPrimaryButton(CharSequence text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ProgressDialogBuilder setActionButton(CharSequence text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ProgressDialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return button(R.id.dialog_negative, text, listener, 0);
    }

    public ProgressDialogBuilder setNegativeButton(int textResId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textResId), listener);
    }

    public ProgressDialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener, int backgroundResId) {
        return button(R.id.dialog_negative, text, listener, backgroundResId);
    }

    public ProgressDialogBuilder setStyledNegativeButton(CharSequence text, View.OnClickListener listener, int backgroundResId) {
        return setNegativeButton(text, listener, backgroundResId);
    }

    public ProgressDialogBuilder setSecondaryButton(CharSequence text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public ProgressDialogBuilder setNeutralButton(CharSequence text, View.OnClickListener listener) {
        return button(R.id.dialog_neutral, text, listener, 0);
    }

    public ProgressDialogBuilder setNeutralButton(int textResId, View.OnClickListener listener) {
        return setNeutralButton(getContext().getString(textResId), listener);
    }

    public ProgressDialogBuilder setNeutralButton(CharSequence text, View.OnClickListener listener, int backgroundResId) {
        return button(R.id.dialog_neutral, text, listener, backgroundResId);
    }

    public ProgressDialogBuilder setCenterButton(CharSequence text, View.OnClickListener listener, int backgroundResId) {
        return setNeutralButton(text, listener, backgroundResId);
    }

    /**
     * Puts the buttons under each other instead of side by side.
     */
    public ProgressDialogBuilder setStackedButtons(boolean stacked) {
        LinearLayout buttons = (LinearLayout) findViewById(R.id.dialog_buttons);
        buttons.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Only the row's direct children are changed. Stacked gives each child full width. Side by
        // side gives each a width of 0 and a weight of 1, so the buttons share the row equally:
        // three visible buttons each take a third, and a GONE button takes no share.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setLayoutParams(stacked
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return this;
    }

    /**
     * The id picks which of the three layout buttons is filled; every button setter ends up here.
     */
    private ProgressDialogBuilder button(int id, CharSequence text, final View.OnClickListener listener, int backgroundResId) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        // A background id of 0 leaves the background as it is, so a plain call after a styled one
        // keeps the style.
        if (backgroundResId != 0) {
            button.setBackgroundResource(backgroundResId);
        }
        // The wrapper replaces any listener the button had before, so calling a setter twice on
        // the same button keeps only the last listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed. The button then only closes the dialog, or does
                // nothing when autoDismiss is false.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (autoDismiss) {
                    // Buttons use dismiss, not cancel, so a cancel listener does not run when a
                    // button closes the dialog.
                    dismiss();
                }
            }
        });
        // The button is shown only after its text, background and listener are in place.
        button.setVisibility(View.VISIBLE);
        return this;
    }
}
