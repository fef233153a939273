/*
 * Builds raw SMS_RECEIVED broadcasts byte by byte and checks that SMS_PIN_Receiver passes its
 * callback only the code from a validation message, and only the first one.
 */
package com.solvidor.TimeToCall.telephony;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SMS_PIN_ReceiverTest {

    /** An SMS_RECEIVED broadcast as the platform sends it: one GSM SMS-DELIVER PDU, text in UCS-2. */
    public static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        // An odd digit count is padded with F to fill the last semi-octet, e.g. the 11 digits of
        // 16502530009 become 16502530009F.
        String semiOctets = digits.length() % 2 == 0 ? digits : digits + "F";
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not octets: 11 for the test number.
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        for (int i = 0; i < semiOctets.length(); i += 2) {
            // Each pair is written swapped, as semi-octet order requires: "16" becomes 0x61 and
            // the padded "9F" becomes 0xF9.
            pdu.write(Integer.parseInt("" + semiOctets.charAt(i + 1) + semiOctets.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        // The seven octets fill the service-centre time stamp field; no assertion depends on their
        // value.
        pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // UTF-16BE gives two bytes a character, and the length below is a single octet, so the
        // text must stay within 127 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The platform's parser expects an array of PDUs plus the format that tells it they are
        // GSM PDUs.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    @Test
    public void takesOnlyTheCodeOfTheValidationSmsAndThenStopsListening() {
        List<String> pins = new ArrayList<>();
        // The receiver is not kept in a variable, so its constructor must register it with the
        // application for the broadcasts below to reach it.
        new SMS_PIN_Receiver(RuntimeEnvironment.getApplication(), pins::add);

        RuntimeEnvironment.getApplication().sendBroadcast(sms("+16502530009", "Meet at 123456 Main St"));
        // Broadcasts are delivered only when the main looper runs, so each send is followed by an
        // idle before checking.
        ShadowLooper.idleMainLooper();
        // Six digits inside an ordinary message are not taken as a code.
        assertEquals(new ArrayList<String>(), pins);

        RuntimeEnvironment.getApplication().sendBroadcast(sms("+16502530009", "Your Solvidor code is 654321"));
        ShadowLooper.idleMainLooper();
        // This second validation code arrives after the first was taken; the list below shows it
        // was not delivered.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("+16502530009", "Your Solvidor code is 111111"));
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("654321"), pins);
    }
}
