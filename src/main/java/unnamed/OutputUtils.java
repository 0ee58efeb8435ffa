/*
 * Encodes the text in one call and writes the bytes without flushing or closing; ApprovalTask's
 * try-with-resources closes the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class OutputUtils {
    private OutputUtils() {
    }

    /**
     * Writes the whole text in the given charset; the stream stays open.
     */
    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }
}
