/*
 * Robolectric tests of the best-score screen and of score sending, run against a stub game server.
 * Each test first writes the server address and the statistics-sending flag to preferences, then
 * starts the main activity. The score screen is opened through the main menu, and its list is read
 * from the screen's fields and adapter. Some tests play on the board through Host and the static
 * game state, then check what reaches the server or the local results file. Statics outlive each
 * activity, so the game mode is reset after every test.
 */
package cz.zalrazo.tictactoe_bm_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;
import unnamed.ScoreSubmitter;

@RunWith(RobolectricTestRunner.class)
public class BestScoreTest {
    private GameServer server;
    private ActivityController<TicTacToe> mainScreen;
    private TicTacToe main;
    /**
     * Today's date in yyyy-MM-dd form, used to date scores so they fall in the default period.
     */
    private final String today = LocalDate.now().toString();

    @Before
    public void start() throws IOException {
        server = new GameServer(0);
        Host.namedNetworks();
    }

    @After
    public void stop() {
        // One test sets the static gameMode to 1; without this reset, later tests in the same
        // process would start in that mode.
        TicTacToe.gameMode = 0;
        mainScreen.destroy();
        server.stop();
    }

    /**
     * Written before the activity starts so its setup reads them; the tests use 1 for online and 0
     * for offline.
     */
    private void launch(String serverUrl, int online) {
        RuntimeEnvironment.getApplication().getSharedPreferences(TicTacToe.PREFERENCES, 0).edit()
                .putString("server_url", serverUrl).putInt("send_statisticz", online).commit();
        mainScreen = Robolectric.buildActivity(TicTacToe.class).setup();
        main = mainScreen.get();
    }

    /**
     * Robolectric records started activities instead of launching them, so the score screen is
     * built from the intent that menu item 1 started for a result.
     */
    private Best_score openBestScores() {
        shadowOf(main).clickMenuItem(1);
        return Robolectric.buildActivity(Best_score.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Joins the listed player names in list order with single spaces, e.g. "Ann Me Bob".
     */
    private static String names(Best_score screen) {
        StringBuilder names = new StringBuilder();
        for (Object entry : screen.scores) {
            names.append(((Best_score.ScoreEntry) entry).getPlayerName()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * The tests treat the period spinner becoming enabled again as the end of a load; the failure
     * test shows it also comes back after an error.
     */
    private static void waitForLoad(Best_score screen) throws InterruptedException {
        Host.waitUntil(() -> screen.period_spinner.isEnabled());
    }

    /**
     * Of the five server scores, only three are dated today at difficulty 0. They are listed by
     * fewest steps: Ann 12, Me 25, Bob 30.
     */
    @Test
    public void onlineScoresAreListedBestFirstAndAskedAgainOnChange() throws Exception {
        launch(server.url(), 1);
        server.addScore("Bob", today, 0, 80, 30, "other", "DE");
        server.addScore("Me", today, 0, 60, 25, TicTacToe.device_id, "CZ");
        server.addScore("Ann", today, 0, 70, 12, "third", "FR");
        server.addScore("Old", LocalDate.now().minusDays(3).toString(), 0, 50, 9, "old", "FR");
        server.addScore("Hard", today, 2, 50, 9, "hard", "FR");
        Best_score screen = openBestScores();
        waitForLoad(screen);
        assertEquals("Ann Me Bob", names(screen));
        // Row 1 is Me, whose device id is this device's, so it gets the own-score background; its
        // 60 seconds show as 1:00.
        View own = screen.scoresAdapter.getView(1, null, screen.scoresList);
        assertEquals(main.getResources().getColor(R.color.own_score), ((ColorDrawable) own.getBackground()).getColor());
        assertEquals("1:00 ", ((TextView) own.findViewById(R.id.time_score)).getText().toString());

        // Period position 2 takes in the score from three days ago, whose 9 steps put it first;
        // difficulty position 2 then leaves only the difficulty-2 score.
        screen.period_spinner.setSelection(2);
        Host.waitUntil(() -> names(screen).startsWith("Old"));
        assertEquals("Old Ann Me Bob", names(screen));
        // Waits for the period reload to finish so the difficulty change starts from a completed
        // load.
        waitForLoad(screen);
        screen.difficulty_spinner.setSelection(2);
        Host.waitUntil(() -> names(screen).equals("Hard"));
    }

    /**
     * With sending off, the list comes from best_score_0.xml in the app's files, which the test
     * writes by hand. Difficulty 1 has no such file, so it shows the no-data view.
     */
    @Test
    public void offlineScoresComeFromTheResultsFile() throws Exception {
        launch(server.url(), 0);
        try (FileWriter file = new FileWriter(new File(main.getFilesDir(), "best_score_0.xml"))) {
            file.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<players>\n"
                    + "<player><name>Local</name><date>2026-12-01</date><time_of_games>125</time_of_games><number_of_steps>11</number_of_steps>"
                    + "<device_id>" + TicTacToe.device_id + "</device_id><vyher>3</vyher><proher>1</proher><country_code>CZ</country_code><country>Czechia</country></player>\n"
                    + "</players>\n");
        }
        Best_score screen = openBestScores();
        waitForLoad(screen);
        assertEquals("Local", names(screen));
        // The date result is the date, a dash, then vyher:proher, here 3 and 1.
        assertEquals("2026-12-01 - 3:1", ((Best_score.ScoreEntry) screen.scores.get(0)).getDateResult());
        // A score read from the local file shows no country flag.
        assertEquals(View.GONE, screen.scoresAdapter.getView(0, null, screen.scoresList).findViewById(R.id.flag).getVisibility());

        screen.difficulty_spinner.setSelection(1);
        Host.waitUntil(() -> screen.noData.getVisibility() == View.VISIBLE);
        assertTrue(screen.scores.isEmpty());
        // After an empty load the difficulty spinner can be used again.
        assertTrue(screen.difficulty_spinner.isEnabled());
    }

    /**
     * Plays against the phone with four taps on y 7 at x 3 to 6. The phone answers each tap, so
     * move_count goes 2, 4, 6, 8.
     */
    @Test
    public void aGameWonAgainstThePhoneIsKeptAndSent() throws Exception {
        launch(server.url(), 1);
        Host.chooseKind(main, R.id.pcMPButton);
        for (int x = 3; x <= 6; x++) {
            Host.tap(x, 7);
            assertEquals("the phone answers each move", 2 * (x - 2), TicTacToe.move_count);
        }
        // Advances the main looper 40 seconds, so the tap at x 7 completes five in a row with a
        // game time of 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Host.tap(7, 7);
        assertEquals(5, TicTacToe.win_list.size());

        // The score is sent off the test thread, so the test waits until the server holds it.
        Host.waitUntil(() -> server.scores.size() == 1);
        assertEquals(40, server.scores.get(0).seconds);
        Best_score screen = openBestScores();
        waitForLoad(screen);
        assertEquals(TicTacToe.player_name, names(screen));
        assertEquals("5", ((Best_score.ScoreEntry) screen.scores.get(0)).getSteps());

        // With sending off, the same game is read back from the device's own results, showing that
        // it was stored locally too.
        TicTacToe.settings.putInt("send_statisticz", 0);
        Best_score offline = openBestScores();
        waitForLoad(offline);
        assertEquals(TicTacToe.player_name, names(offline));
        assertEquals("5", ((Best_score.ScoreEntry) offline.scores.get(0)).getSteps());
    }

    /**
     * Mode 1 with a preset board: phone stones at x 2 to 5 on y 2, and player stones at x 2 to 4
     * on y 9. The tap at (5, 9) gives the player four, and the phone takes x 1 on y 2 to make its
     * own five.
     */
    @Test
    public void thePhoneTakesItsOwnFiveFirstAndALostGameIsNotKept() throws Exception {
        launch(server.url(), 1);
        TicTacToe.gameMode = 1;
        TicTacToe.newGame();
        for (int x = 2; x <= 5; x++) {
            TicTacToe.board2[x][2] = 2;
            TicTacToe.board2[x][9] = x < 5 ? 1 : 0;
        }
        Host.tap(5, 9);
        assertEquals(2, TicTacToe.board2[1][2]);
        assertEquals(5, TicTacToe.win_list.size());
        // Gives any background save or send time to run before checking that neither happened.
        Thread.sleep(300);
        assertFalse(new File(main.getFilesDir(), "best_score_0.xml").exists());
        assertTrue(server.scores.isEmpty());
    }

    /**
     * The server holds this player's score for today at 95 seconds and 21 steps. Submitting 90
     * seconds and 15 steps must replace it and toast score_updated.
     */
    @Test
    public void aBetterScoreOfTheSameDayIsUpdated() throws Exception {
        launch(server.url(), 1);
        server.addScore(TicTacToe.player_name, today, 0, 95, 21, TicTacToe.device_id, "CZ");
        ScoreSubmitter submitter = new ScoreSubmitter(Build.MODEL, 1, TicTacToe.serverUrl, new String[0], "", "", TicTacToe.player_name, "CZ", "0", TicTacToe.device_id);
        ArrayList<String> moves = new ArrayList<>(Arrays.asList("7|7", "8|8", "7|8"));
        submitter.submitScore(TicTacToe.player_name, 90, 15, 0, today, "CZ", 1, true, moves, "", TicTacToe.device_id, "4", "1");
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(main.getString(R.string.score_updated)));
        assertEquals(15, server.scores.get(0).steps);
    }

    /**
     * A server stopped before use makes the score load fail; the no-data view shows and the
     * difficulty spinner is enabled again.
     */
    @Test
    public void failuresShowNoDataAndSendNothing() throws Exception {
        GameServer gone = new GameServer(0);
        gone.stop();
        launch(gone.url(), 1);
        Best_score screen = openBestScores();
        waitForLoad(screen);
        assertEquals(View.VISIBLE, screen.noData.getVisibility());
        assertTrue(screen.difficulty_spinner.isEnabled());

        // A time of 0 returns -1, and a seventh argument of 0 returns 0; after both, the running
        // server must still hold no score.
        ScoreSubmitter submitter = new ScoreSubmitter(Build.MODEL, 1, server.url(), new String[0], "", "", "A", "CZ", "0", TicTacToe.device_id);
        assertEquals(-1, submitter.submitScore("A", 0, 21, 0, today, "CZ", 1, true, new ArrayList<>(), "", TicTacToe.device_id, "0", "0"));
        assertEquals(0, submitter.submitScore("A", 30, 21, 0, today, "CZ", 0, true, new ArrayList<>(), "", TicTacToe.device_id, "0", "0"));
        Thread.sleep(300);
        assertTrue(server.scores.isEmpty());

        String notSent = main.getString(R.string.chybove_hlaseni__serverove_nastaveni_chybi);
        // An address with no running server and the running server's refused/ path must each give
        // the not-sent toast.
        for (String url : new String[] { gone.url(), server.url() + "refused/" }) {
            // Clears earlier toasts so the wait sees only this submission's toast.
            ShadowToast.reset();
            new ScoreSubmitter(Build.MODEL, 1, url, new String[0], "", "", "A", "CZ", "0", TicTacToe.device_id)
                    .submitScore("A", 30, 21, 0, today, "CZ", 1, true, new ArrayList<>(), "", TicTacToe.device_id, "0", "0");
            Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("a score that was not sent is not reported as sent", notSent, ShadowToast.getTextOfLatestToast());
        }
    }
}
