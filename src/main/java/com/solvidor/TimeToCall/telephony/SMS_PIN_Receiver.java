/*
 * Listens for incoming SMS broadcasts and takes a six-digit PIN from the first message whose body
 * contains a localized identifier string, using a localized regex. The receiver registers itself
 * in its constructor. When a PIN is accepted and a listener is set, the PIN goes to the listener
 * and the receiver unregisters. The SIM serial number is saved to preferences when it is not
 * empty. The registered flag keeps unregister from running twice.
 */
package com.solvidor.TimeToCall.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMS_PIN_Receiver extends BroadcastReceiver {

    private PinListener listener;

    private boolean registered;

    /**
     * Registration happens here, so each instance is live as soon as it is built and must later be
     * released through unregister.
     */
    public SMS_PIN_Receiver(Context context, PinListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        context.registerReceiver(this, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.getInstance().log("SMSReceiver onReceive");

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String msgBody = null;

        try {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                Logger.getInstance().log("SMSReceiver ANDROID_PROVIDER_TELEPHONY_SMS_RECEIVED");

                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs = null;

                if (bundle != null) {

                    // A missing pdus extra or a bad PDU throws inside this try and is swallowed by
                    // the catch below, so the broadcast is ignored.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {

                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    // msgBody ends up holding only the first body that contains the identifier;
                    // other bodies are reset to null, so with no match the method returns before
                    // any regex work.
                    for (SmsMessage smsMsg : msgs) {
                        msgBody = smsMsg.getDisplayMessageBody();
                        if (msgBody == null) continue;
                        if (msgBody.contains(AppStrings.get("VALIDATION_DIALOG_SMS_IDENTIFIER")))
                            break;
                        msgBody = null;
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

        if (msgBody == null)
            return;

        try {
            Pattern p = Pattern.compile(AppStrings.get("VALIDATION_DIALOG_SMS_REGEX"));
            Matcher m = p.matcher(msgBody);

            Logger.getInstance().log("SMSReceiver match= " + m);

            if (m.find()) {

                String theMatch = m.group(0);

                // A match of exactly six characters is used as the PIN as it stands, with no digit
                // check.
                if (theMatch.length() == 6) {

                    Logger.getInstance().log("SMSReceiver result=6 " + theMatch);

                    String pin = theMatch;
                    String srl = tm.getSimSerialNumber();

                    if (!StringUtils.isEmpty(srl))
                        Pref.getInstance().setSrl(srl);

                    // With no listener the PIN is dropped and the receiver stays registered.
                    if (listener != null) {
                        listener.onPinReceived(pin);
                        unregister(context);
                    }
                } else {
                    // For a match of any other length, six characters are read from where the
                    // match starts. The match must not start at index 0, and at least one
                    // character must follow the six. For a 20-character body, a start of 5 passes
                    // (5 < 14) and reads indices 5 to 10, while a start of 14 fails.
                    if (m.start() > 0 && m.start() < msgBody.length() - 6) {
                        theMatch = msgBody.substring(m.start(), m.start() + 6);

                        Logger.getInstance().log("SMSReceiver result -6 " + theMatch);

                        // Here all six characters must be digits, and the listener is notified
                        // before the SIM serial is saved, the reverse of the exact-match branch.
                        if (TextUtils.isDigitsOnly(theMatch)) {
                            if (listener != null) {
                                listener.onPinReceived(theMatch);
                                unregister(context);
                            }
                            String srl = tm.getSimSerialNumber();

                            if (!StringUtils.isEmpty(srl))
                                Pref.getInstance().setSrl(srl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ff) {
            }
        }

    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
