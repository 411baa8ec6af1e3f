/*
 * Receives browser tab events as overridable methods. The base class does nothing for any event,
 * so a subclass overrides only the events it needs.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

/** Browser tab events; each one is ignored unless a subclass handles it. */
public class BrowserCallback {
    public void onMessageChannelReady(Bundle extras) {
    }

    public void onNavigationEvent(int resultCode, Bundle extras) {
    }

    public void onPostMessage(String message, Bundle extras) {
    }

    public void extraCallback(String callbackName, Bundle extras) {
    }

    /**
     * The default returns null, so a caller gets no result bundle unless a subclass supplies one.
     */
    public Bundle extraCallbackWithResult(String callbackName, Bundle extras) {
        return null;
    }

    public void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) {
    }
}
