package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public final class ContextState {
    /** The app's storage can be used once the user has unlocked the device. */
    public static boolean isReady(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        UserManager users = context.getSystemService(UserManager.class);
        return users == null || users.isUserUnlocked();
    }
}
