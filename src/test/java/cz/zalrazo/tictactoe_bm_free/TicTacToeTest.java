/*
 * Tests the main screen on its own. It covers menu routing and the extras each screen reads, the
 * settings round trip, the Bluetooth picker, local play and its win and mark rules, the phone
 * opponent by difficulty, and rows hidden while unpaid. Each test resets TicTacToe's statics and
 * builds a fresh main screen. Screens opened for a result are run with run, and their results are
 * handed back through deliver.
 */
package cz.zalrazo.tictactoe_bm_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TicTacToeTest {
    private ActivityController<TicTacToe> mainScreen;
    private TicTacToe main;

    @Before
    public void start() {
        // Game state is static, so mode, flag, score and mojePole are reset before the activity
        // exists. A fresh int[2] zeroes both players' scores.
        TicTacToe.gameMode = 0;
        TicTacToe.adsRemoved = false;
        TicTacToe.score = new int[2];
        TicTacToe.mojePole.clear();
        // The host's networks get names before the main screen checks connectivity.
        Host.namedNetworks();
        mainScreen = Robolectric.buildActivity(TicTacToe.class).setup();
        main = mainScreen.get();
    }

    @After
    public void stop() {
        mainScreen.destroy();
    }

    /**
     * Returns the next activity started for a result, or null if the item started none.
     */
    private IntentForResult openFromMenu(int item) {
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Runs the screen that the main screen opened. */
    private <T extends Activity> ActivityController<T> run(Class<T> screen, IntentForResult opened) {
        return Robolectric.buildActivity(screen, opened.intent).setup();
    }

    /** The screen has finished: it is paused and its result goes back to the main screen. */
    private void deliver(IntentForResult opened, ActivityController<? extends Activity> screen) {
        // The screen is torn down before its result is delivered, the order the system keeps.
        screen.pause().stop().destroy();
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    @Test
    public void menuOpensEachScreenWithWhatItReads() {
        IntentForResult setup = openFromMenu(0);
        assertEquals(Game_setup.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(TicTacToe.player_name, setup.intent.getStringExtra("player_name"));
        // Three screen sizes are offered.
        assertEquals(3, setup.intent.getStringArrayExtra("velikost_obrazovek").length);

        IntentForResult best = openFromMenu(1);
        assertEquals(Best_score.class.getName(), best.intent.getComponent().getClassName());
        // No server URL is saved in these tests, so the default URL is passed on.
        assertEquals(TicTacToe.DEFAULT_SERVER_URL, best.intent.getStringExtra("system_URL"));
        assertEquals(TicTacToe.device_id, best.intent.getStringExtra("device_id"));

        IntentForResult kind = openFromMenu(2);
        assertEquals(Multiplayer_vyber.class.getName(), kind.intent.getComponent().getClassName());
        // The default is true, so the check fails both when the extra is missing and when it is
        // true.
        assertFalse(kind.intent.getBooleanExtra("multiplaer_internet", true));
    }

    @Test
    public void changedSettingsAreAppliedSavedAndGivenBack() {
        IntentForResult opened = openFromMenu(0);
        ActivityController<Game_setup> screen = run(Game_setup.class, opened);
        Game_setup setup = screen.get();
        ((EditText) setup.findViewById(R.id.editPlayerName)).setText("Alice");
        ((CheckBox) setup.findViewById(R.id.checkSound)).setChecked(false);
        ((Spinner) setup.findViewById(R.id.spinnerSchema)).setSelection(2);
        ((Spinner) setup.findViewById(R.id.spinnerScreenSize)).setSelection(2);
        setup.findViewById(R.id.buttonStart).performClick();
        deliver(opened, screen);

        assertEquals("Alice", TicTacToe.player_name);
        // Schema 2 gives the grey background.
        assertEquals(main.getResources().getColor(R.color.grey_background), TicTacToe.backgroundColor);
        // The player id is recomputed from the device id and the new name.
        assertEquals(Service_multiplayer_check_online.md5(TicTacToe.device_id + "Alice" + "MB"), TicTacToe.id_hrace);
        // A default of 1 means the 0 read back can only come from the saved setting.
        assertEquals(0, main.getSharedPreferences(TicTacToe.PREFERENCES, 0).getInt("play_sound", 1));
        assertEquals("Alice", main.getSharedPreferences(TicTacToe.PREFERENCES, 0).getString("player_name", ""));

        // Reopening settings hands back each saved value as an extra. Every default differs from
        // the expected value.
        Intent again = openFromMenu(0).intent;
        assertEquals("Alice", again.getStringExtra("player_name"));
        assertEquals(0, again.getIntExtra("play_sound", 1));
        assertEquals(2, again.getIntExtra("schema", 0));
        assertEquals(2, again.getIntExtra("velikost_obrazovky", 0));
    }

    @Test
    public void bluetoothKindOpensThePickerAndKeepsTheChosenAddress() {
        IntentForResult opened = openFromMenu(2);
        ActivityController<Multiplayer_vyber> kinds = run(Multiplayer_vyber.class, opened);
        // The lanMPButton selects mode 2 and leads the main screen to open the device picker.
        kinds.get().findViewById(R.id.lanMPButton).performClick();
        deliver(opened, kinds);
        assertEquals(2, TicTacToe.gameMode);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Bluetooth_vyber_zarizeni.class.getName(), picker.intent.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // The picker reads paired devices only with these permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // With no paired devices, the list holds only a placeholder row.
        ListView none = run(Bluetooth_vyber_zarizeni.class, picker).get().findViewById(R.id.pairedDevices);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        View row = none.getChildAt(0);
        // The touch lands at the row's centre, a down then an up 50 ms later, and the looper then
        // runs for a second.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        none.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        none.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the no-devices row is no device", ((Activity) none.getContext()).isFinishing());

        // A paired device is now set up and the picker is run again against the same request.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Phone");
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
        ActivityController<Bluetooth_vyber_zarizeni> chooser = run(Bluetooth_vyber_zarizeni.class, picker);
        ListView paired = chooser.get().findViewById(R.id.pairedDevices);
        // populateItems lays out the rows so item 0 can be clicked.
        shadowOf(paired).populateItems();
        shadowOf(paired).performItemClick(0);
        deliver(picker, chooser);
        // The chosen device's address is kept, and the mode stays at Bluetooth.
        assertEquals("00:11:22:33:44:55", TicTacToe.bluetoothAddress);
        assertEquals(2, TicTacToe.gameMode);
    }

    @Test
    public void localGameIsWonWithFiveInARow() {
        // Player 1 taps (0,0) to (3,0) and player 2 taps (0,1) to (3,1). Eight marks, and neither
        // side has five yet.
        for (int i = 0; i < 4; i++) {
            Host.tap(i, 0);
            Host.tap(i, 1);
        }
        assertTrue(TicTacToe.win_list.isEmpty());
        // The fifth mark in row 0 wins for player 1: five cells go into win_list and score[0]
        // becomes 1.
        Host.tap(4, 0);
        assertEquals(5, TicTacToe.win_list.size());
        assertEquals(1, TicTacToe.score[0]);
        assertFalse(TicTacToe.play1);
        // A tap after the win leaves the cell empty, so the board takes no more moves.
        Host.tap(5, 5);
        assertEquals(0, TicTacToe.board2[5][5]);
    }

    @Test
    public void markRules() {
        Host.tap(3, 3);
        Host.tap(3, 3);
        // The second tap on (3,3) changes neither the count nor the mark.
        assertEquals("a taken cell is not played again", 1, TicTacToe.move_count);
        assertEquals(1, TicTacToe.board2[3][3]);

        TicTacToe.newGame();
        // A diagonal from (0,0) with (4,4) empty, so (3,3) sees only four in a row.
        int[][] cells = { { 0, 0 }, { 1, 1 }, { 2, 2 }, { 3, 3 }, { 5, 5 } };
        for (int[] c : cells) {
            TicTacToe.board2[c[0]][c[1]] = 1;
        }
        assertFalse("a gap breaks the line", TicTacToe.findFive(3, 3));
        TicTacToe.board2[4][4] = 1;
        assertTrue("a diagonal line wins", TicTacToe.findFive(4, 4));
        // Filling (4,4) joins (0,0) through (5,5), and all six cells go into win_list, not just
        // five.
        assertEquals(6, TicTacToe.win_list.size());

        TicTacToe.newGame();
        assertFalse(TicTacToe.isGameOver());
        for (int[] column : TicTacToe.board2) {
            // Every cell is filled with 2 and no win is searched for, so game over here comes from
            // the board being full.
            java.util.Arrays.fill(column, 2);
        }
        assertTrue("a full board is game over", TicTacToe.isGameOver());
    }

    /** Against the phone at the difficulty: the marks given, then the player's tap at (x, y). */
    private void phoneAnswers(int difficulty, int[][] players, int[][] phones, int x, int y) {
        TicTacToe.newGame();
        TicTacToe.gameMode = 1;
        TicTacToe.settings.putInt("difficulty", difficulty);
        for (int[] c : players) {
            TicTacToe.board2[c[0]][c[1]] = 1;
        }
        for (int[] c : phones) {
            TicTacToe.board2[c[0]][c[1]] = 2;
        }
        Host.tap(x, y);
        assertEquals("the phone answered", 2, TicTacToe.move_count);
    }

    @Test
    public void thePhoneBlocksAndBuildsThreesByDifficulty() {
        int[][] none = {};
        int[][] two = { { 5, 7 }, { 6, 7 } };
        // The player's (5,7) and (6,7) plus the tap at (7,7) make an open three along y = 7. Marks
        // are 0, 1 or 2, so a sum of 0 means both ends are empty.
        phoneAnswers(0, two, none, 7, 7);
        assertEquals("Easy leaves the open three alone", 0, TicTacToe.board2[4][7] + TicTacToe.board2[8][7]);
        assertEquals("and moves next to the player", 2, TicTacToe.board2[6][6]);
        phoneAnswers(1, two, none, 7, 7);
        assertEquals("Medium blocks it", 2, TicTacToe.board2[4][7]);

        int[][] phones = { { 5, 3 }, { 6, 3 } };
        // Here the phone already holds (5,3) and (6,3) and the player taps far away at (10,10).
        // Medium answers next to the tap, at (9,9).
        phoneAnswers(1, none, phones, 10, 10);
        assertEquals("Medium makes no three of its own", 2, TicTacToe.board2[9][9]);
        phoneAnswers(2, none, phones, 10, 10);
        int inRow = 0;
        for (int x = 0; x < TicTacToe.BOARD_SIZE; x++) {
            // Halving counts only the phone's marks, since 1 / 2 is 0 and 2 / 2 is 1.
            inRow += TicTacToe.board2[x][3] / 2;
        }
        assertEquals("Hard makes its own three", 3, inRow);
        // Both ends of the phone's row, (2,3) and (7,3), stay empty.
        assertEquals("open", 0, TicTacToe.board2[2][3] + TicTacToe.board2[7][3]);
    }

    @Test
    public void paidRowsStayHiddenWhileUnpaid() throws Exception {
        ActivityController<Multiplayer_vyber> kinds = Robolectric.buildActivity(Multiplayer_vyber.class, openFromMenu(2).intent).setup();
        View internet = kinds.get().findViewById(R.id.internetButtons);
        // The pause gives the picker time for its check, and idling then runs what it queued. The
        // Internet buttons are still hidden.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, internet.getVisibility());
        TicTacToe.adsRemoved = true;
        // The buttons appear without the picker being reopened, so the picker goes on checking the
        // flag.
        Host.waitUntil(() -> internet.getVisibility() == View.VISIBLE);
        kinds.pause();

        // With the flag false again, the settings screen hides the stats and Bluetooth rows.
        TicTacToe.adsRemoved = false;
        Game_setup setup = run(Game_setup.class, openFromMenu(0)).get();
        assertEquals(View.GONE, setup.findViewById(R.id.statsRow).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.bluetoothRow).getVisibility());
    }
}
