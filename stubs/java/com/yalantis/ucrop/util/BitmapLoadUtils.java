// Stand-in for uCrop's com.yalantis.ucrop.util.BitmapLoadUtils: closes a stream quietly.
package com.yalantis.ucrop.util;

import java.io.Closeable;
import java.io.IOException;

public final class BitmapLoadUtils {
    private BitmapLoadUtils() {}

    public static void close(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }
}
