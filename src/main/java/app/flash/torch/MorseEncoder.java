package app.flash.torch;

/**
 * International Morse code for A to Z and 0 to 9, written with '.' and '-' and one space between
 * characters. A character with no code is skipped.
 */
public class MorseEncoder {
    private static final String[] LETTERS = {
            ".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-", ".-..", "--",
            "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--..",
    };
    private static final String[] DIGITS = {
            "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----.",
    };

    public static String encode(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String code = c >= 'A' && c <= 'Z' ? LETTERS[c - 'A'] : c >= '0' && c <= '9' ? DIGITS[c - '0'] : null;
            if (code == null) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(code);
        }
        return sb.toString();
    }
}
