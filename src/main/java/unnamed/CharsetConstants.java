/*
 * ApprovalTask encodes its request body in this UTF-8 charset through OutputUtils.writeText.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset the app writes its text files in.
 */
public final class CharsetConstants {
    public static final Charset charset = StandardCharsets.UTF_8;

    private CharsetConstants() {
    }
}
