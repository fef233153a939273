/*
 * Checks the encoding helpers: a number loses its spaces, brackets and dashes but keeps its plus,
 * an id passes unchanged, null passes through, a body becomes its first character, "_" and its
 * length ("hello" gives "h_5"), and empty or null input gives "".
 */
package com.solvidor.messaging;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MessageEncoderTest {

    @Test
    public void aRecipientNumberLosesItsFormattingButIdsPass() {
        assertEquals("+15551230002", MessageEncoder.encodeNumber(" +1 (555) 123-0002"));
        assertEquals("0v1002", MessageEncoder.encodeNumber("0v1002"));
        assertNull(MessageEncoder.encodeNumber(null));
    }

    @Test
    public void theLogSeesOnlyTheBodysFirstCharacterAndLength() {
        assertEquals("h_5", MessageEncoder.encodeBody("hello"));
        assertEquals("", MessageEncoder.encodeBody(""));
        assertEquals("", MessageEncoder.encodeIp(null));
    }
}
