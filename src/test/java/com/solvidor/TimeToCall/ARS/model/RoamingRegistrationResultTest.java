/*
 * Checks that Pref stores each field of a RoamingRegistrationResult parsed from JSON. It also
 * checks that a later, sparser result overwrites some saved values and keeps others.
 */
package com.solvidor.TimeToCall.ARS.model;

import com.solvidor.TimeToCall.Pref;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's roaming status as Pref saves it and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class RoamingRegistrationResultTest {
    @Test
    public void aStatusIsSavedAndReadBack() throws Exception {
        Pref pref = Pref.getInstance();
        // Starts from empty preferences so that values left by other tests cannot satisfy the
        // assertions.
        pref.resetPreferences();
        pref.saveRoamingRegistration(new RoamingRegistrationResult(new JSONObject("{\"enrollmentStatus\":\"ROAMING_ENROLLMENT_REQUESTED\","
                + "\"serviceStatus\":\"ACTIVE\",\"isRoaming\":true,\"registrationStatus\":true,\"activationProcessStatus\":\"PENDING\","
                + "\"startSecond\":1704110400,\"durationDays\":7,\"activationDialingString\":\"**21*1#\"}")));
        // The expected expiry is startSecond times 1000 (1704110400000 ms) plus durationDays, 7
        // calendar days, added with Calendar in the default time zone.
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(1704110400000L);
        expiry.add(Calendar.DAY_OF_YEAR, 7);

        assertTrue(pref.getRoamingServiceRegistrationStatus());
        assertEquals(RoamingEnrollmentStatus.ROAMING_ENROLLMENT_REQUESTED, pref.getRoamingEnrollmentStatus());
        assertEquals(CallFwdState.ACTIVE, pref.getRoamingServiceStatus());
        assertEquals(PendingState.PENDING, pref.getRoamingActivationProcessStatus());
        assertEquals(expiry.getTimeInMillis(), pref.getRoamingExpirationMillis());
        assertEquals(7, pref.getRoamingDurationDays());
        // The first result sets both the after-registration flag and the was-roaming flag.
        assertTrue(pref.getRoamingAfterRegistration() && pref.getRoamingUserWasRoaming());

        // No registration details and an unknown enrollment status: the details stay, the status is not allowed.
        pref.saveRoamingRegistration(new RoamingRegistrationResult(new JSONObject("{\"enrollmentStatus\":\"NEW_STATUS\",\"serviceStatus\":\"INACTIVE\"}")));
        // An enrollment status the enum does not know, here NEW_STATUS, is stored as
        // ROAMING_ENROLLMENT_NOT_ALLOWED.
        assertEquals(RoamingEnrollmentStatus.ROAMING_ENROLLMENT_NOT_ALLOWED, pref.getRoamingEnrollmentStatus());
        // Fields the second JSON leaves out, such as the dialing string and the registration
        // status, keep the values from the first save.
        assertEquals("**21*1#", pref.getRoamingActivationDialingString());
        assertTrue(pref.getRoamingServiceRegistrationStatus());
        // Unlike those fields, both roaming flags are cleared by the second save.
        assertFalse(pref.getRoamingAfterRegistration() || pref.getRoamingUserWasRoaming());
    }
}
