/*
 * Plays the app's Internet mode against a local GameServer while the test acts as a second player,
 * Bob. Each test starts a server, writes its URLs into the app's preferences and builds the main
 * screen. openLobby walks the menu to the kind picker, creates and binds the online service by
 * hand and builds the lobby, and each finished screen's result is handed back to the main screen.
 * Bob joins through the server's system.php pages and sends through its push endpoint, and
 * deliverPushes hands the server's queued messages for this device to the app. TicTacToe keeps
 * game state in statics, so start and stop reset them.
 */
package cz.zalrazo.tictactoe_bm_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;

/** The Internet game against the game-server stand-in, with Bob, a second player that the test plays. */
@RunWith(RobolectricTestRunner.class)
public class InternetGameTest {
    /**
     * Bob's player id is the md5 of device id, name and "MB", the same scheme that
     * aNameInUseAsksForAnotherName uses to compute Carl's id, so the server's players map can be
     * read with it.
     */
    private static final String BOB = GameServer.md5("bob-device" + "Bob" + "MB");
    /**
     * The push token Bob registers in bobOnline; pushes the server queues for this token are what
     * bobGot drains.
     */
    private static final String BOB_TOKEN = "bob-token";

    private GameServer server;
    private Application app;
    private ActivityController<TicTacToe> mainScreen;
    private TicTacToe main;
    /**
     * Stays null until openLobby builds it, and stop destroys it only while its online_timer is
     * still set.
     */
    private ServiceController<Service_multiplayer_check_online> service;
    /**
     * Kept from openLobby so that lobbyFinished returns the lobby's result against the same intent
     * the main screen started it with.
     */
    private IntentForResult lobbyOpened;
    /**
     * Grows with every batch bobGot takes, so a text Bob received in an earlier call still counts
     * in a later one.
     */
    private final List<String> bobsPushes = new ArrayList<>();

    @Before
    public void start() throws IOException {
        server = new GameServer(0);
        app = RuntimeEnvironment.getApplication();
        Host.namedNetworks();
        // Set before the main screen is built; with it false the kind picker keeps its Internet
        // buttons hidden, as TicTacToeTest.paidRowsStayHiddenWhileUnpaid checks.
        TicTacToe.adsRemoved = true;
        TicTacToe.gameMode = 0;
        // A static list that outlives the previous test's activity, so it is emptied here.
        TicTacToe.mojePole.clear();
        // Written with commit, a synchronous write, before the activity exists, so the main screen
        // reads this server's URLs when it is created.
        app.getSharedPreferences(TicTacToe.PREFERENCES, 0).edit().putString("server_url", server.url()).putString("push_url", server.pushUrl()).commit();
        mainScreen = Robolectric.buildActivity(TicTacToe.class).setup();
        main = mainScreen.get();
    }

    @After
    public void stop() {
        // A static flag, put back so that later test classes do not start with it set.
        TicTacToe.adsRemoved = false;
        mainScreen.destroy();
        if (service != null && service.get().online_timer != null) {
            service.destroy();
        }
        server.stop();
    }

    /**
     * Requests a system.php page the way another client would, keyed with md5(page + "MB" + id).
     * For example, page("set_quit", BOB, "") asks for ...?page=set_quit&id=<BOB>&key=<md5 of
     * "set_quitMB" followed by BOB>. Because rest is appended as it is, it must be empty or begin
     * with "&". The body is returned as UTF-8 text.
     */
    private String page(String page, String id, String rest) throws IOException {
        URL url = new URL(server.url() + "multiplayer_v6/system.php?page=" + page + "&id=" + id + "&key=" + GameServer.md5(page + "MB" + id) + rest);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void bobOnline() throws IOException {
        // The device id and name here match the md5 input of BOB. Country DE is the one the lobby
        // later shows as "Germany".
        page("set_online", BOB, "&name=Bob&gcm_id=" + BOB_TOKEN + "&country=DE&device_id=bob-device&tems_ok=1");
    }

    /** Bob's app sends through the push service, as the app's own sendPost does. */
    private void bobPushes(String data) throws IOException {
        // The body is addressed to the app's own gcm_id, so the server queues it for this device
        // rather than for Bob, and deliverPushes picks it up from there.
        HttpURLConnection post = (HttpURLConnection) new URL(server.pushUrl()).openConnection();
        post.setDoOutput(true);
        // The server's own pushKey is sent, as the app's sender would send its key.
        post.setRequestProperty("Authorization", "key=" + server.pushKey);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"registration_ids\":[\"" + Service_multiplayer_check_online.gcm_id + "\"],\"data\":{\"data\":\"" + data + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // Checking the status here makes a refused push fail at once rather than as a later
        // waitUntil timeout.
        assertEquals(200, post.getResponseCode());
    }

    /** The phone's push service hands the server's messages for this device to the app. */
    private void deliverPushes() {
        // A new messaging service is built for each call. Each queued string becomes a
        // RemoteMessage whose only entry is "data", handed over in the order takePushes returns
        // them.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (String data : server.takePushes(Service_multiplayer_check_online.gcm_id)) {
            push.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", data)));
        }
    }

    /**
     * Returns a boolean so it can serve as a waitUntil condition. Each call drains what is new for
     * Bob's token, then matches by substring against everything seen so far.
     */
    private boolean bobGot(String text) {
        bobsPushes.addAll(server.takePushes(BOB_TOKEN));
        return bobsPushes.stream().anyMatch(p -> p.contains(text));
    }

    /** Menu, kind of game: Internet; the app starts the service and opens the lobby. */
    private ActivityController<Multiplayer_www_name> goOnline() throws InterruptedException {
        // openLobby returns the lobby unstarted, so that
        // theLobbyTakesCancelAndPauseBeforeTheServiceAnswers can step through its lifecycle
        // itself.
        return openLobby().setup();
    }

    private ActivityController<Multiplayer_www_name> openLobby() throws InterruptedException {
        // Menu item 2 opens the kind picker, as TicTacToeTest.menuOpensEachScreenWithWhatItReads
        // asserts.
        shadowOf(main).clickMenuItem(2);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<Multiplayer_vyber> kinds = Robolectric.buildActivity(Multiplayer_vyber.class, opened.intent).setup();
        // The Internet row appears only after the picker's own check, so the click waits for it.
        Host.waitUntil(() -> kinds.get().internetLayout.getVisibility() == View.VISIBLE);
        kinds.get().internetMPButton.performClick();
        kinds.pause().stop().destroy();
        // the system runs the service that the app starts and binds
        service = Robolectric.buildService(Service_multiplayer_check_online.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service_multiplayer_check_online.class), service.get().onBind(null));
        shadowOf(main).receiveResult(opened.intent, shadowOf(kinds.get()).getResultCode(), shadowOf(kinds.get()).getResultIntent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(server.url() + "multiplayer_v6/system.php", started.getStringExtra("system_url"));
        // Delivers the started intent with flags 0 and start id 1, which sets the service working
        // against the system_url just checked.
        service.withIntent(started).startCommand(0, 1);
        // Once the service is started, the main screen opens the lobby for a result.
        lobbyOpened = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(Multiplayer_www_name.class, lobbyOpened.intent);
    }

    private void lobbyFinished(ActivityController<Multiplayer_www_name> lobby) throws InterruptedException {
        // The lobby is torn down only after it has called finish itself, so its result code and
        // intent are final.
        Host.waitUntil(() -> lobby.get().isFinishing());
        lobby.pause().stop().destroy();
        shadowOf(main).receiveResult(lobbyOpened.intent, shadowOf(lobby.get()).getResultCode(), shadowOf(lobby.get()).getResultIntent());
    }

    private ActivityController<Multiplayer_www_name> waitingWithBob() throws Exception {
        // Pre-accepting the terms for this player keeps the lobby from finishing toward the
        // legal-terms screen. legalTermsAreShownAcceptedAndTheLobbyComesBack covers that path.
        server.termsAccepted.add(TicTacToe.id_hrace);
        // Bob is online before this player joins, so the lobby's list settles at exactly one
        // entry, Bob, at index 0.
        bobOnline();
        ActivityController<Multiplayer_www_name> lobby = goOnline();
        Host.waitUntil(() -> lobby.get().hraci.size() == 1);
        return lobby;
    }

    /** I challenge Bob, Bob accepts: the game starts and I move first. */
    private Multiplayer_www_name gameAgainstBob() throws Exception {
        ActivityController<Multiplayer_www_name> lobby = waitingWithBob();
        // Row 0 of the adapter is Bob's, and its btn_vyzva challenges him.
        lobby.get().mHracAdapter.getView(0, null, lobby.get().lv_hraci).findViewById(R.id.btn_vyzva).performClick();
        Host.waitUntil(() -> "[vyzva_hrace]".equals(service.get().getState()));
        assertTrue(bobGot("[vyzva_od_hrace]"));
        // Bob answers through the set_play page with our id, and the server then queues the news
        // for this device.
        page("set_play", BOB, "&id_for=" + TicTacToe.id_hrace);
        deliverPushes();
        lobbyFinished(lobby);
        // Mode 3 is the one the Internet game runs in. The challenger gets the first move.
        assertEquals(3, TicTacToe.gameMode);
        assertTrue(TicTacToe.je_tah_moj);
        return lobby.get();
    }

    @Test
    public void goingOnlineShowsTheWaitingPlayers() throws Exception {
        // The trailing space checks that the app reads a padded timeout field. 600 seconds leaves
        // no timeout during the test.
        server.timeoutSeconds = "600 "; // a padded field
        ActivityController<Multiplayer_www_name> lobby = waitingWithBob();
        Multiplayer_www_name.Player bob = (Multiplayer_www_name.Player) lobby.get().hraci.get(0);
        assertEquals("Bob", bob.getName());
        assertEquals("Germany", bob.getCountry());
        assertEquals("[wait]", server.players.get(TicTacToe.id_hrace).state);

        // A third player joins straight through the server. The app hears of it only after its
        // pushes are delivered, and the list grows to two.
        page("set_online", "cid", "&name=Cid&gcm_id=cid-token&country=FR&device_id=cid-device&tems_ok=1");
        deliverPushes();
        Host.waitUntil(() -> lobby.get().hraci.size() == 2);

        // Pausing the lobby sends it to the background, after which one notification exists and
        // its content intent leads back to the main screen.
        lobby.pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent back = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TicTacToe.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void anAcceptedChallengeStartsAGameWithMovesBothWays() throws Exception {
        Multiplayer_www_name lobby = gameAgainstBob();
        // Unbinding and the broadcast below together show that the closed lobby neither holds the
        // service nor still reacts to "DATA-SERVICE".
        assertTrue("the closed lobby let its binding go", shadowOf(app).getUnboundServiceConnections().contains(lobby.mConnection));
        int listed = lobby.hraci.size();
        // sendBroadcastSync runs any receiver before returning, so an unchanged list size right
        // after it means nothing in the lobby handled it.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("DATA-SERVICE"));
        assertEquals("and no longer listens", listed, lobby.hraci.size());
        Host.tap(7, 7);
        // Our move reaches Bob as his own id, then x and y, then "[play_data]".
        Host.waitUntil(() -> bobGot(BOB + ";7;7;[play_data]"));
        assertFalse(TicTacToe.je_tah_moj);

        bobMoves(8, 8);
    }

    private void bobMoves(int x, int y) throws Exception {
        // A move as the app receives it: the "0<!-TYP-!>" prefix, our id, the cell and
        // "[play_data]".
        bobPushes("0<!-TYP-!>" + TicTacToe.id_hrace + ";" + x + ";" + y + ";[play_data]\\n");
        deliverPushes();
        // 2 is Bob's mark on board2. The wait also requires the turn to come back to us.
        Host.waitUntil(() -> TicTacToe.board2[x][y] == 2 && TicTacToe.je_tah_moj);
    }

    @Test
    public void theWinnerReportsAndBothPlayAgain() throws Exception {
        gameAgainstBob();
        // We fill (0,0) to (3,0) while Bob fills (0,1) to (3,1), so neither side has five until
        // the tap at (4,0) below.
        for (int i = 0; i < 4; i++) {
            Host.tap(i, 0);
            // The lambda needs an effectively final copy of i.
            int x = i;
            Host.waitUntil(() -> bobGot(";" + x + ";0;[play_data]"));
            bobMoves(i, 1);
        }
        // A "[play_chat]" line carries its text in the x field and shows as a toast prefixed with
        // the sender's name.
        bobPushes("0<!-TYP-!>" + TicTacToe.id_hrace + ";hello;-;[play_chat]\\n");
        deliverPushes();
        Host.waitUntil(() -> "Bob: hello".equals(ShadowToast.getTextOfLatestToast()));
        Host.tap(4, 0);
        // The fifth mark in row 0 wins, and the server records one win for us and one loss for
        // Bob.
        Host.waitUntil(() -> server.players.get(TicTacToe.id_hrace).wins == 1);
        assertEquals(1, server.players.get(BOB).losses);

        // Menu item 4 asks Bob for a rematch. His "[play_znovu2-OK]" reply resets move_count to 0.
        shadowOf(main).clickMenuItem(4);
        Host.waitUntil(() -> bobGot(";[play_znovu2]"));
        bobPushes("0<!-TYP-!>" + TicTacToe.id_hrace + ";;;[play_znovu2-OK]\\n");
        deliverPushes();
        Host.waitUntil(() -> TicTacToe.move_count == 0);
        assertTrue(TicTacToe.play1);
        // We made the winning move at (4,0), so Bob begins the new game.
        assertFalse("the one who did not make the last move begins", TicTacToe.je_tah_moj);
    }

    @Test
    public void beingChallengedAndAcceptingStartsTheGame() throws Exception {
        waitingWithBob();
        // This time Bob challenges, through the set_vyzva_ke_hre page.
        page("set_vyzva_ke_hre", BOB, "&id_for=" + TicTacToe.id_hrace);
        deliverPushes();
        Host.waitUntil(() -> main.challengeDialog != null && main.challengeDialog.isShowing());
        // Accepting on the main screen's dialog starts the game with Bob named as the opponent.
        main.challengeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> "Bob".equals(TicTacToe.jmeno_protihrace));
        assertEquals(3, TicTacToe.gameMode);
        assertFalse("the challenger moves first", TicTacToe.je_tah_moj);
        assertEquals("[play]", server.players.get(TicTacToe.id_hrace).state);
        assertTrue(bobGot("[play]"));
    }

    @Test
    public void legalTermsAreShownAcceptedAndTheLobbyComesBack() throws Exception {
        // Terms were not pre-accepted here, so the lobby finishes and the main screen then opens
        // the legal-terms page.
        ActivityController<Multiplayer_www_name> lobby = goOnline();
        lobbyFinished(lobby);
        Host.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Multiplayer_legal_terms.class.getName(), terms.intent.getComponent().getClassName());
        ActivityController<Multiplayer_legal_terms> page = Robolectric.buildActivity(Multiplayer_legal_terms.class, terms.intent).setup();
        WebView web = page.get().findViewById(R.id.webViewLegalTerms);
        // The page is loaded from this server, with for_device=1 at the start of the query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "legal_terms.php?for_device=1"));
        ((CheckBox) page.get().findViewById(R.id.checkAcceptTerms)).setChecked(true);
        page.get().findViewById(R.id.buttonAccept).performClick();
        page.pause().stop().destroy();
        shadowOf(main).receiveResult(terms.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());

        lobbyOpened = shadowOf(main).getNextStartedActivityForResult();
        // After the terms are accepted, the lobby is reopened with z_waitu set to 2.
        assertEquals(2, lobbyOpened.intent.getIntExtra("z_waitu", 0));
        // This lobby is never torn down or stored. The checks that follow only need the server and
        // the service to reach "[wait]".
        Robolectric.buildActivity(Multiplayer_www_name.class, lobbyOpened.intent).setup();
        Host.waitUntil(() -> server.termsAccepted.contains(TicTacToe.id_hrace));
        Host.waitUntil(() -> "[wait]".equals(service.get().getState()));
    }

    @Test
    public void aNameInUseAsksForAnotherName() throws Exception {
        // This player takes Bob's name and saves it, so going online clashes with Bob, who is
        // already there.
        TicTacToe.player_name = "Bob";
        TicTacToe.ulozit_preference();
        bobOnline();
        ActivityController<Multiplayer_www_name> lobby = goOnline();
        // myQuittingDialogBox is a static field of the lobby. Here it asks for a new name in an
        // EditText.
        Host.waitUntil(() -> Multiplayer_www_name.myQuittingDialogBox.isShowing());
        AlertDialog ask = Multiplayer_www_name.myQuittingDialogBox;
        ((EditText) shadowOf(ask).getView()).setText("Carl");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new id is recomputed from the device id with the new name, in the same md5 scheme as
        // BOB.
        String carl = Service_multiplayer_check_online.md5(TicTacToe.device_id + "Carl" + "MB");
        Host.waitUntil(() -> server.players.containsKey(carl) && server.players.get(carl).state.equals("[wait]"));
        assertEquals("Carl", TicTacToe.player_name);
        assertEquals("Bob", ((Multiplayer_www_name.Player) lobby.get().hraci.get(0)).getName());
    }

    @Test
    public void leavingGivesUpTheGameOnTheServer() throws Exception {
        gameAgainstBob();
        Host.tap(7, 7);
        Host.waitUntil(() -> bobGot("[play_data]"));
        bobMoves(8, 8);

        // Switching to the local kind stops the online service. The test then destroys it as the
        // system would, which is when Bob is told "[wait-vzdal]" and the server drops us.
        Host.chooseKind(main, R.id.lokalMPButton);
        assertEquals(Service_multiplayer_check_online.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Host.waitUntil(() -> bobGot("[wait-vzdal]"));
        assertFalse(server.players.containsKey(TicTacToe.id_hrace));
    }

    @Test
    public void aRefusedChallengeIsReported() throws Exception {
        ActivityController<Multiplayer_www_name> lobby = waitingWithBob();
        // Bob leaves before the challenge is sent, so the server refuses it. The lobby shows
        // R.string.chybne_heslo and the service stays at "[wait]".
        page("set_quit", BOB, "");
        lobby.get().mHracAdapter.getView(0, null, lobby.get().lv_hraci).findViewById(R.id.btn_vyzva).performClick();
        TextView status = lobby.get().findViewById(R.id.tV_status);
        Host.waitUntil(() -> status.getText().toString().equals(main.getString(R.string.chybne_heslo)));
        assertEquals("[wait]", service.get().getState());
    }

    @Test
    public void aServerThatDoesNotAnswerEndsTheSession() throws Exception {
        // With the server already stopped, going online fails and the lobby finishes with
        // stav_formu 2 and the title checked below.
        server.stop();
        ActivityController<Multiplayer_www_name> lobby = goOnline();
        lobbyFinished(lobby);
        Intent result = shadowOf(lobby.get()).getResultIntent();
        assertEquals(2, result.getIntExtra("stav_formu", 0));
        assertEquals(main.getString(R.string.chybove_hlaseni__serverove_nastaveni_chybi__titulek), result.getStringExtra("title"));
        // The game mode stays at 0, the mode the main screen started in.
        assertEquals(0, TicTacToe.gameMode);
    }

    @Test
    public void theConnectionTimesOut() throws Exception {
        // With a 2-second timeout the session expires while we wait with Bob. The lobby's result
        // title, a single shown dialog and the server dropping us all follow from that one expiry.
        server.timeoutSeconds = "2";
        ActivityController<Multiplayer_www_name> lobby = waitingWithBob();
        lobbyFinished(lobby);
        String title = main.getString(R.string.chybove_hlaseni__expirovany_limit_spojeni__titulek);
        assertEquals(title, shadowOf(lobby.get()).getResultIntent().getStringExtra("title"));
        Host.waitUntil(() -> !server.players.containsKey(TicTacToe.id_hrace));
        assertEquals("the message shows once", 1, ShadowDialog.getShownDialogs().size());
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        serviceLetGo();
    }

    /** The app has unbound and stopped the service; the system then destroys it. */
    private void serviceLetGo() {
        // The main screen's connection has been unbound and the service stop requested. Only then
        // does the test destroy the service, in the system's place.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(main.serviceConnection));
        assertEquals(Service_multiplayer_check_online.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void leavingTheLobbyLeavesNothingForALaterGame() throws Exception {
        // The 2-second timeout is set so that the wait below outlasts it.
        server.timeoutSeconds = "2";
        ActivityController<Multiplayer_www_name> lobby = waitingWithBob();
        // Cancelling the lobby returns gameMode to 0 and lets the service go.
        lobby.get().bt_zrusit.performClick();
        lobbyFinished(lobby);
        serviceLetGo();
        assertEquals(0, TicTacToe.gameMode);
        Host.tap(0, 0);
        // The 3.5 s wait is longer than the 2 s timeout and shorter than the 10 s limit in
        // waitUntil. Any leftover timer from the online session would fire during it.
        long end = System.currentTimeMillis() + 3500;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        Host.tap(1, 1);
        // Both local taps count and no dialog appears, so nothing from the online session
        // interfered with the local game.
        assertEquals(2, TicTacToe.move_count);
        assertTrue(TicTacToe.play1);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void theLobbyTakesCancelAndPauseBeforeTheServiceAnswers() throws Exception {
        // The lobby is only created, started and resumed, so the service has not yet connected and
        // mService is still null.
        ActivityController<Multiplayer_www_name> lobby = openLobby().create().start().resume();
        assertEquals(null, lobby.get().mService);
        lobby.get().bt_zrusit.performClick();
        lobby.pause();
        lobby.resume();
        // Cancel, pause and resume before the connection did not stop the service. Without
        // pre-accepted terms it still reaches "[legal_terms]".
        Host.waitUntil(() -> "[legal_terms]".equals(service.get().getState()));
    }

    @Test
    public void serverMessagesReachTheApp() {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Type 100 carries a text the app shows as a toast.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", "100<!-TYP-!>Server restarts at noon")));
        // Idling runs the work queued on the main looper, so the toast has been shown before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Server restarts at noon", ShadowToast.getTextOfLatestToast());
    }
}
