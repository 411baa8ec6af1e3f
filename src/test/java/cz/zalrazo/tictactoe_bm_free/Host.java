package cz.zalrazo.tictactoe_bm_free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** What the Robolectric host lacks beside a phone, set up for the tests. */
public final class Host {
    /** A phone names its networks ("WIFI", "MOBILE"); the host's network infos have no names. */
    public static void namedNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Lets the app's background work and the main thread run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Menu, kind of game: the button's kind goes back to the main screen. */
    public static void chooseKind(TicTacToe main, int button) {
        shadowOf(main).clickMenuItem(2);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<Multiplayer_vyber> kinds = Robolectric.buildActivity(Multiplayer_vyber.class, opened.intent).setup();
        kinds.get().findViewById(button).performClick();
        kinds.pause().stop().destroy();
        shadowOf(main).receiveResult(opened.intent, shadowOf(kinds.get()).getResultCode(), shadowOf(kinds.get()).getResultIntent());
    }

    /** A finger lifted over cell (x, y) of the board. */
    public static void tap(int x, int y) {
        int cell = ((TicTacToe.BoardView) TicTacToe.boardView).cellSize();
        long now = SystemClock.uptimeMillis();
        TicTacToe.boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * cell + cell / 2f, y * cell + cell / 2f, 0));
    }
}
