/*
 * Wraps a browser callback, forwards every event to an optional delegate, and watches the message
 * channel for a flag marking the session. Posted JSON messages whose "gpa" value is 0 set the flag
 * and hand their "paw_id" to the tracker. A ready channel and each navigation event clear the
 * flag. Navigation also stamps the tracker's last navigation time and reports result codes found
 * in a comma-separated configured list.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class GpaMessageListener extends BrowserCallback {
    /**
     * Atomic because browser callbacks may arrive on a different thread from the one reading
     * getGpaFlag.
     */
    public final AtomicBoolean gpaFlag = new AtomicBoolean(false);
    public final BrowserCallback delegate;
    public final GpaTracker gpaMonitor;
    public final List gpaCodes;

    public GpaMessageListener(GpaTracker gpaMonitor, BrowserCallback delegate) {
        this.delegate = delegate;
        this.gpaMonitor = gpaMonitor;
        ConfigFlag gpaCodesKey = ConfigFlags.GPA_RESULT_CODES;
        // The configured string is split on commas with no trimming, so "1,2" yields ["1","2"],
        // while "1, 2" yields " 2", which never matches a code.
        this.gpaCodes = Arrays.asList(((String) FlagRegistry.getInstance().getValue(gpaCodesKey)).split(","));
    }

    @Override
    public final void onMessageChannelReady(Bundle extras) {
        // A ready channel starts a fresh session, so any flag from an earlier message no longer
        // holds.
        this.gpaFlag.set(false);
        BrowserCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onMessageChannelReady(extras);
        }
    }

    @Override
    public final void onNavigationEvent(int resultCode, Bundle extras) {
        this.gpaFlag.set(false);
        BrowserCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onNavigationEvent(resultCode, extras);
        }
        this.gpaMonitor.setLastNavigationTime(ServiceRegistry.getClock().currentTimeMillis());
        // Codes are compared as decimal strings, so result code 2 matches only the list entry "2".
        if (this.gpaMonitor != null && this.gpaCodes != null && this.gpaCodes.contains(String.valueOf(resultCode))) {
            this.gpaMonitor.onTrackedResultCode();
        }
    }

    @Override
    public final void onPostMessage(String message, Bundle extras) {
        try {
            JSONObject json = new JSONObject(message);
            // optInt gives -1 when "gpa" is missing or not numeric, so only an explicit 0 sets the
            // flag.
            if (json.optInt("gpa", -1) == 0) {
                this.gpaFlag.set(true);
                // getString throws when "paw_id" is absent; the flag has already been set by then,
                // and the exception is caught and logged below.
                this.gpaMonitor.setPawId(json.getString("paw_id"));
            }
        } catch (JSONException e) {
            ClientLog.log("Message is not in JSON format: ", e);
        }
        // The delegate gets the message whether or not it parsed as JSON.
        BrowserCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onPostMessage(message, extras);
        }
    }

    @Override
    public final void extraCallback(String callbackName, Bundle extras) {
        BrowserCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.extraCallback(callbackName, extras);
        }
    }

    @Override
    public final Bundle extraCallbackWithResult(String callbackName, Bundle extras) {
        BrowserCallback delegate = this.delegate;
        // With no delegate there is no result to return, so callers must accept null.
        return delegate != null ? delegate.extraCallbackWithResult(callbackName, extras) : null;
    }

    @Override
    public final void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) {
        BrowserCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onRelationshipValidationResult(relation, origin, result, extras);
        }
    }

    public final Boolean getGpaFlag() {
        return this.gpaFlag.get();
    }
}
