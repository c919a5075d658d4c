/*
 * Checks MorseEncoder on every letter and digit, and on text whose characters have no code.
 */
package app.flash.torch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MorseEncoderTest {

    @Test
    public void encodesEachLetterAndDigit() {
        assertEquals("... --- ...", MorseEncoder.encode("SOS"));
        assertEquals(".- -... -.-. -.. . ..-. --. .... .. .--- -.- .-.. -- -. --- .--. --.- .-. ... - ..- ...- .-- -..- -.-- --..",
                MorseEncoder.encode("ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        assertEquals("----- .---- ..--- ...-- ....- ..... -.... --... ---.. ----.", MorseEncoder.encode("0123456789"));
    }

    @Test
    public void skipsCharactersWithoutCodeAndTheirSeparators() {
        // Space, '-', '!' and lowercase 'k' have no code, so only O and K remain, joined by a
        // single space with no separator left behind for the skipped ones.
        assertEquals("--- -.-", MorseEncoder.encode(" O-k!K "));
        assertEquals("", MorseEncoder.encode("?"));
    }
}
