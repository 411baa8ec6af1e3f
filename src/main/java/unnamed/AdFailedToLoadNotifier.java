/*
 * Runnable that, when run, tells the ad loader's current listener that an ad failed to load,
 * passing code 1, and logs a remote call failure instead of throwing.
 */
package unnamed;

import android.os.RemoteException;

public final class AdFailedToLoadNotifier implements Runnable {
    public final AdLoadRequestState task;

    public AdFailedToLoadNotifier(AdLoadRequestState task) {
        this.task = task;
    }

    @Override
    public final void run() {
        AdLoadManager manager = this.task.adLoader;
        // The listener is read again for the call, so the null check and the call both go through
        // the same static accessor.
        if (AdLoadManager.getListener(manager) != null) {
            try {
                AdLoadManager.getListener(manager).onAdFailedToLoad(1);
            } catch (RemoteException e) {
                ClientLog.log("Could not notify onAdFailedToLoad event.", e);
            }
        }

    }
}
