/*
 * Records app heartbeats in persistent storage and later turns them into a compressed payload for
 * outgoing requests. Recording and payload building both run on an injected background executor
 * and are skipped when the context is not ready. Storage access in recording, payload building and
 * status checks holds the same instance lock, so entries are not appended while the payload drains
 * them. The component spec wires dependencies from a container into the constructor.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatController implements HeartBeatPayloadSource, HeartBeatStatusSource {
    public final ValueProvider storeProvider;

    public final Set consumers;

    public final Executor executor;

    public final ValueProvider userAgentProvider;
    public final Context context;

    /**
     * Registers the class under both interfaces, and the factory resolves the executor by the same
     * background-qualified key that the spec declares as required.
     */
    public static ComponentSpec component() {
        QualifiedKey backgroundExecutor = QualifiedKey.of(BackgroundQualifier.class, Executor.class);
        return ComponentSpec.builder(HeartBeatController.class, new Class[]{HeartBeatPayloadSource.class, HeartBeatStatusSource.class})
                .add(DependencySpec.required(Context.class))
                .add(DependencySpec.required(AppInstance.class))
                .add(DependencySpec.setOf(HeartBeatListener.class))
                .add(DependencySpec.providerOf(UserAgentSource.class))
                .add(DependencySpec.requiredQualified(backgroundExecutor))
                .factory(container -> create(backgroundExecutor, container))
                .build();
    }

    public static HeartBeatController create(QualifiedKey key, DependencyContainer container) {
        // The app instance's persistence key becomes the storage prefix. This constructor takes
        // the executor last, while the primary one takes it third.
        return new HeartBeatController((Context)container.get(Context.class), ((AppInstance)container.get(AppInstance.class)).getPersistenceKey(), container
                .getSet(HeartBeatListener.class), container
                .getProvider(UserAgentSource.class), (Executor)container.getQualified(key));
    }

    public static HeartBeatStorage createStore(Context context, String persistenceKey) {
        return new HeartBeatStorage(context, persistenceKey);
    }

    /**
     * Reads all stored entries and clears them right away, so each entry goes into one payload
     * only. It builds {"heartbeats":[{"agent":..,"dates":[..]}],"version":"2"}, gzips the UTF-8
     * JSON and writes it as URL-safe Base64 with no padding or line breaks. An empty store still
     * yields a payload with an empty heartbeats array.
     */
    private String buildPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartBeatStorage storage = (HeartBeatStorage)this.storeProvider.get();
            List<HeartBeatEntry> list = storage.getEntries();
            storage.clearEntries();
            JSONArray heartbeats = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                HeartBeatEntry entry = list.get(i);
                JSONObject entryJson = new JSONObject();
                entryJson.put("agent", entry.getAgent());
                entryJson.put("dates", new JSONArray(entry.getDates()));
                heartbeats.put(entryJson);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", heartbeats);
            payload.put("version", "2");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            try {
                // Streams nest as gzip into Base64 into the byte buffer, so closing gzip writes
                // its trailer into Base64, and closing Base64 flushes the final partial group.
                // Both must close before the buffer is read, or the output is cut short.
                GZIPOutputStream gzip = new GZIPOutputStream(base64);
                try {
                    gzip.write(payload.toString().getBytes("UTF-8"));
                } catch (Throwable throwable) {
                    // Hand-written close-on-failure, like try-with-resources: a close error is
                    // attached as suppressed and the first error is rethrown.
                    try {
                        gzip.close();
                    } catch (Throwable suppressed) {
                        throwable.addSuppressed(suppressed);
                    }
                    throw throwable;
                }
                gzip.close();
            } catch (Throwable throwable) {
                try {
                    base64.close();
                } catch (Throwable suppressed) {
                    throwable.addSuppressed(suppressed);
                }
                throw throwable;
            }
            base64.close();
            // Base64 output is pure ASCII, so decoding the bytes as UTF-8 gives the exact text.
            return bytes.toString("UTF-8");
        }
    }

    private Void recordHeartbeat() {
        synchronized (this) {
            ((HeartBeatStorage)this.storeProvider.get()).store(System.currentTimeMillis(), ((UserAgentSource)this.userAgentProvider.get()).getUserAgent());
            return null;
        }
    }

    @Override
    public AsyncResult getPayloadAsync() {
        // When the context is not ready, an already completed empty string is returned and storage
        // is not touched.
        return !ContextState.isReady(this.context) ? TaskUtil.completed("") : TaskUtil.callAsync(this.executor, () -> buildPayload());
    }

    /**
     * The name argument is not used. The storage decides whether a global heartbeat is due, and
     * marking it sent right away means the next call returns NONE until the storage considers one
     * due again.
     */
    @Override
    public synchronized HeartBeatStatusSource.Status getStatus(String name) {
        long now = System.currentTimeMillis();
        HeartBeatStorage storage = (HeartBeatStorage)this.storeProvider.get();
        if (storage.shouldSendGlobal(now)) {
            storage.markGlobalSent();
            return HeartBeatStatusSource.Status.GLOBAL;
        }
        return HeartBeatStatusSource.Status.NONE;
    }

    public AsyncResult recordHeartbeatAsync() {
        // Nothing is recorded when no heartbeat listeners are registered or the context is not
        // ready; both cases return an already completed null result.
        return (this.consumers.size() <= 0) ? TaskUtil.completed(null) : (!ContextState.isReady(this.context) ? TaskUtil.completed(null) : TaskUtil.callAsync(this.executor, () -> recordHeartbeat()));
    }

    public HeartBeatController(ValueProvider storeProvider, Set consumers, Executor executor, ValueProvider userAgentProvider, Context context) {
        this.storeProvider = storeProvider;
        this.consumers = consumers;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }

    public HeartBeatController(final Context ctx, final String currentGlobalHeartBeatPrefix, Set consumers, ValueProvider userAgentProvider, Executor executor) {
        // Each get on the store provider builds a new storage object over the same context and
        // prefix.
        this(() -> createStore(ctx, currentGlobalHeartBeatPrefix), consumers, executor, userAgentProvider, ctx);
    }
}
