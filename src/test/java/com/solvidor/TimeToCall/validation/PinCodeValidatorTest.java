/*
 * Checks that PinCodeValidator accepts exactly six digits, a leading zero included, and rejects
 * shorter, longer, non-digit, empty and null input, returning false for null rather than throwing.
 */
package com.solvidor.TimeToCall.validation;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PinCodeValidatorTest {

    @Test
    public void aPinIsExactlySixDigits() {
        PinCodeValidator validator = new PinCodeValidator();
        assertTrue(validator.isValid("012345"));
        assertFalse(validator.isValid("12345"));
        assertFalse(validator.isValid("1234567"));
        assertFalse(validator.isValid("12345a"));
        assertFalse(validator.isValid(""));
        assertFalse(validator.isValid(null));
    }
}
