/*
 * Writes a warning with its error to the Android log under the "Ads" tag.
 */
package unnamed;

import android.util.Log;

public final class ClientLog {
    public static void log(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
