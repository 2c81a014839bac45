package unnamed;

import java.nio.charset.Charset;

/**
 * The one charset LineReader reads lines in.
 */
public final class Encodings {
    public static final Charset SUPPORTED_CHARSET = Charset.forName("UTF-8");

    private Encodings() {
    }
}// Encodings
