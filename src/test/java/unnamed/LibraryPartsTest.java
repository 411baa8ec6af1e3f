/*
 * Robolectric tests that drive several app and library classes directly and check only what those
 * classes hand back or call. Each test builds its own fakes as lambdas or anonymous classes, and
 * most fakes record every call into a list that the test then compares in full, so both the order
 * and the number of calls matter. The tests cover the heartbeat payload and daily status, a
 * browser-callback listener that also reports to a tracker, ad-failure notification, dispatch
 * tasks, loader managers sharing a model, binder interface lookup, provider factories and the
 * board line checker. The only state shared across tests is the static TicTacToe.board2, which the
 * last test replaces before it uses it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import cz.zalrazo.tictactoe_bm_free.TicTacToe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Reverses the payload encoding: URL-safe Base64 text is decoded to bytes, gunzipped, and
     * parsed as UTF-8 JSON. A payload that is not a String fails the cast with ClassCastException.
     */
    private static JSONObject decode(Object payload) throws Exception {
        byte[] zipped = Base64.getUrlDecoder().decode((String) payload);
        byte[] json = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }

    @Test
    public void heartBeatIsRecordedSentOnceAndReportedGlobalOncePerDay() throws Exception {
        ValueProvider agent = () -> (UserAgentSource) () -> "tictactoe/1.0";
        // Runnable::run makes each submitted task run at once on the calling thread, so the
        // futures used below are already finished when get() is called.
        HeartBeatController controller = new HeartBeatController(RuntimeEnvironment.getApplication(), "app", Collections.singleton(new HeartBeatListener() {
        }), agent, Runnable::run);
        // Recording has to finish before the payload is read, or the "heartbeats" array could
        // still be empty.
        controller.recordHeartbeatAsync().get();

        JSONObject payload = decode(controller.getPayloadAsync().get());
        JSONArray beats = payload.getJSONArray("heartbeats");
        // Dates are compared as UTC days in yyyy-MM-dd form, so the expected value is today's UTC
        // date, not the local one.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2", payload.getString("version"));
        assertEquals(1, beats.length());
        assertEquals("tictactoe/1.0", beats.getJSONObject(0).getString("agent"));
        assertEquals(day.format(new Date()), beats.getJSONObject(0).getJSONArray("dates").getString(0));
        // A second payload request gives an empty "heartbeats" array, which shows that taking the
        // payload removes the stored beats.
        assertEquals(0, decode(controller.getPayloadAsync().get()).getJSONArray("heartbeats").length());

        // Within one day the first status request for a key gives GLOBAL and the next one gives
        // NONE.
        assertEquals(HeartBeatStatusSource.Status.GLOBAL, controller.getStatus("fire-iid"));
        assertEquals(HeartBeatStatusSource.Status.NONE, controller.getStatus("fire-iid"));
    }

    @Test
    public void gpaListenerPassesCallbacksOnAndTellsTheTracker() {
        List<String> delegated = new ArrayList<>();
        List<String> tracked = new ArrayList<>();
        BrowserCallback delegate = new BrowserCallback() {
            @Override
            public void onNavigationEvent(int resultCode, Bundle extras) {
                delegated.add("navigation " + resultCode);
            }

            @Override
            public void onPostMessage(String message, Bundle extras) {
                delegated.add("message " + message);
            }

            @Override
            public void onMessageChannelReady(Bundle extras) {
                delegated.add("ready");
            }
        };
        GpaTracker tracker = new GpaTracker() {
            public void setLastNavigationTime(long millis) {
                tracked.add("time");
            }

            public void onTrackedResultCode() {
                tracked.add("code");
            }

            public void setPawId(String pawId) {
                tracked.add("paw " + pawId);
            }
        };
        GpaMessageListener listener = new GpaMessageListener(tracker, delegate);

        // Both navigation events record a time, but only result code 3 adds "code", and it comes
        // after the second "time" entry.
        listener.onNavigationEvent(1, null);
        listener.onNavigationEvent(3, null);
        assertEquals(Arrays.asList("time", "time", "code"), tracked);

        // The message is JSON with "gpa" 0 and "paw_id" "p7". It sets the flag and passes the id
        // on as the fourth tracked entry, after the three entries from the navigation calls.
        listener.onPostMessage("{\"gpa\":0,\"paw_id\":\"p7\"}", null);
        assertTrue(listener.getGpaFlag());
        assertEquals("paw p7", tracked.get(3));
        // Text that is not JSON must not throw. After it and the channel-ready call, the flag
        // reads false.
        listener.onPostMessage("not json", null);
        listener.onMessageChannelReady(null);
        assertFalse(listener.getGpaFlag());
        // Every callback reaches the delegate unchanged and in the order it was made, including
        // the message that was not JSON.
        assertEquals(Arrays.asList("navigation 1", "navigation 3", "message {\"gpa\":0,\"paw_id\":\"p7\"}", "message not json", "ready"), delegated);
    }

    @Test
    public void adFailureReachesTheManagersListener() {
        AdLoadManager manager = new AdLoadManager();
        // Run before any listener is set, so notifying a manager with a null listener must not
        // throw.
        new AdFailedToLoadNotifier(new AdLoadRequestState(manager)).run();
        List<Integer> codes = new ArrayList<>();
        manager.listener = code -> codes.add(code);
        new AdFailedToLoadNotifier(new AdLoadRequestState(manager)).run();
        // The failure reaches the listener exactly once, with code 1.
        assertEquals(Collections.singletonList(1), codes);
        manager.listener = code -> {
            throw new RemoteException("gone");
        };
        // The listener throws RemoteException, and the test passes only if run() catches it.
        new AdFailedToLoadNotifier(new AdLoadRequestState(manager)).run();
    }

    @Test
    public void dispatchTasksHandTheirArgumentsToTheDispatcher() {
        List<Object> calls = new ArrayList<>();
        Dispatcher dispatcher = new Dispatcher() {
            public void dispatch(int code, Object callback, Request request, Response response) {
                calls.addAll(Arrays.asList(code, callback, request, response));
            }

            public void dispatch(int code, Session session, Request request, Response response, IOException failure, boolean retryable) {
                calls.addAll(Arrays.asList(code, session, request, response, failure, retryable));
            }
        };
        CallbackHolder holder = new CallbackHolder();
        Request request = new Request() {
        };
        Response response = new Response() {
        };
        IOException failure = new IOException("reset");
        holder.session = new Session() {
        };
        DispatchTask task = new DispatchTask(holder, dispatcher, request, response, failure, true);
        Session later = new Session() {
        };
        // The session is replaced after the task is built. The expected list holds the later
        // session, so the task reads holder.session when it runs, not when it is constructed.
        holder.session = later;
        task.run();
        // The code is 0 and the remaining arguments are passed through in order, including the
        // retry flag.
        assertEquals(Arrays.asList(0, later, request, response, failure, true), calls);

        calls.clear();
        holder.callback = "callback";
        // TaskRunner takes the callback from the holder and uses the four-argument dispatch
        // overload.
        new TaskRunner(holder, dispatcher, request, response).run();
        assertEquals(Arrays.asList(0, "callback", request, response), calls);
    }

    static class Owner implements LifecycleHost {
    }

    @Test
    public void loaderManagersShareTheModelOfTheirStore() {
        ModelStore store = new ModelStore();
        Owner owner = new Owner();
        LoaderManagerImpl first = new LoaderManagerImpl(owner, store);
        // Two managers built on one store share the same view model even when their owners differ.
        // A new store gives a different model, even with the same owner.
        assertSame(first.viewModel, new LoaderManagerImpl(new Owner(), store).viewModel);
        assertNotSame(first.viewModel, new LoaderManagerImpl(owner, new ModelStore()).viewModel);
        String text = first.toString();
        // toString starts with "LoaderManager{" followed by the manager's identity hash in hex
        // (for example, a hash of 255 gives "ff"). It ends with the owner's simple name and hex
        // hash in braces, followed by the closing brace.
        assertTrue(text, text.startsWith("LoaderManager{" + Integer.toHexString(System.identityHashCode(first))));
        assertTrue(text, text.endsWith("Owner{" + Integer.toHexString(System.identityHashCode(owner)) + "}}"));
    }

    @Test
    public void measurementManagerIsLocalOrAProxy() {
        // A null binder gives a null interface.
        assertNull(MeasurementManagerStub.asInterface(null));
        Binder local = new Binder();
        MeasurementManagerInterface manager = () -> local;
        // attachInterface registers the local object under this descriptor, so asInterface finds
        // it and returns that same object instead of a proxy.
        local.attachInterface(manager, "com.google.android.gms.ads.measurement.IMeasurementManager");
        assertSame(manager, MeasurementManagerStub.asInterface(local));
        Binder remote = new Binder();
        // A binder with no attached interface is wrapped in a proxy, and asBinder on that proxy
        // returns the original binder.
        MeasurementManagerInterface proxy = MeasurementManagerStub.asInterface(remote);
        assertTrue(proxy instanceof MeasurementManagerProxy);
        assertSame(remote, proxy.asBinder());
    }

    @Test
    public void providersBuildTheEventStoreAndTheSupplierIsOne() {
        TimeSource wall = () -> 1L;
        TimeSource monotonic = () -> 2L;
        StoreConfig config = new StoreConfig() {
        };
        SchemaHelper schema = new SchemaHelper() {
        };
        InstanceProvider packageName = () -> "cz.zalrazo.tictactoe_bm_free";
        // The factory takes five providers, and get() builds a store whose fields hold the exact
        // objects those providers return, as the assertSame checks below show.
        LocalEventStore store = ProviderFactory5.of(() -> wall, () -> monotonic, () -> config, () -> schema, packageName).get();
        assertSame(wall, store.wallClock);
        assertSame(monotonic, store.monotonicClock);
        assertSame(config, store.config);
        assertSame(schema, store.schema);
        assertSame(packageName, store.packageNameProvider);

        // create() returns one shared instance, and each supply() call yields a SuppliedInstance.
        assertSame(ProviderSupplier.create(), ProviderSupplier.create());
        assertTrue(ProviderSupplier.create().supply() instanceof SuppliedInstance);
    }

    @Test
    public void openThreeIsFoundUnlessBothPlayersShareTheLine() {
        // Replaces the static board so that cells set by other tests or earlier runs cannot affect
        // the checker.
        TicTacToe.board2 = new int[TicTacToe.BOARD_SIZE][TicTacToe.BOARD_SIZE];
        ArrayList<Point> line = new ArrayList<>();
        // The line is five cells, x from 1 to 5 on row 7. The cells at (0,7) and (6,7) just past
        // its ends are passed as the third argument.
        for (int x = 1; x <= 5; x++) {
            line.add(new Point(x, 7));
        }
        BoardWinChecker checker = new BoardWinChecker(line, 5, new ArrayList<>(Arrays.asList(new Point(0, 7), new Point(6, 7))));
        checker.setCell(new Point(2, 7), 1);
        checker.setCell(new Point(3, 7), 1);
        // Two marks of player 1 at x=2 and x=3 are not yet a win.
        assertFalse(checker.hasWin());
        checker.setCell(new Point(4, 7), 1);
        // A third mark at x=4 makes three in a row, so hasWin is true and the count for player 1
        // is 3.
        assertTrue(checker.hasWin());
        assertEquals(3, checker.getCount(1));
        checker.setCell(new Point(5, 7), 2);
        // A mark of player 2 at (5,7) on the same line clears the win, and player 1's count drops
        // to 0.
        assertFalse(checker.hasWin());
        assertEquals(0, checker.getCount(1));
    }
}
