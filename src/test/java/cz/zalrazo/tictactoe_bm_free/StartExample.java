/*
 * Prints, rather than asserts, what the app shows against a local GameServer: the screen title and
 * server URL, the board size and player name, the text below the board, and the titles of the
 * visible menu items.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import stubs.GameServer;

/** Starts the app under Robolectric against the game-server stand-in and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(0);
        // The server's URLs are written before the activity is built, so TicTacToe.serverUrl
        // reflects this server.
        RuntimeEnvironment.getApplication().getSharedPreferences(TicTacToe.PREFERENCES, 0).edit()
                .putString("server_url", server.url()).putString("push_url", server.pushUrl()).commit();
        TicTacToe main = Robolectric.buildActivity(TicTacToe.class).setup().get();
        System.out.println("Screen: " + main.getTitle() + ", server " + TicTacToe.serverUrl);
        System.out.println("Board: " + TicTacToe.BOARD_SIZE + " x " + TicTacToe.BOARD_SIZE + " cells, player " + TicTacToe.player_name);
        System.out.println("Below the board: " + ((android.widget.TextView) TicTacToe.adView).getText());
        // The menu is filled by the activity's own create and prepare calls, and isVisible then
        // filters out the items hidden in prepare.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println("Menu: " + item.getTitle());
            }
        }
        server.stop();
    }
}
