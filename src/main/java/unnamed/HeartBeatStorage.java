/*
 * store() records the UTC day of a time under an agent key, but only if no agent key already holds
 * that day. getEntries() reads each agent key back as an entry with its dates sorted, and
 * clearEntries() removes those keys. Separately, shouldSendGlobal() and markGlobalSent() track the
 * last day a global send was marked. Every method is synchronized on the instance, so calls on one
 * instance do not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Keeps the days on which the app was used, one set of dates (UTC) per user agent, in
 * SharedPreferences. A day is kept once, under the first agent seen on it.
 */
public final class HeartBeatStorage {
    /**
     * This key is not agent-prefixed, so clearEntries keeps it and getEntries skips it.
     */
    private static final String GLOBAL = "fire-global";
    private static final String AGENT_PREFIX = "agent:";

    private final SharedPreferences preferences;

    public HeartBeatStorage(Context context, String persistenceKey) {
        // The file name includes the persistence key, so each key gets its own preference file.
        this.preferences = context.getSharedPreferences("HeartBeatStorage" + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String dateOf(long millis) {
        // UTC fixes the day boundary: 23:30 local time in UTC-2 is stored as the next day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public synchronized void store(long millis, String agent) {
        String date = dateOf(millis);
        // Any agent already holding the date ends the call, so a day appears under only one agent.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(AGENT_PREFIX) && ((Set) entry.getValue()).contains(date)) {
                return;
            }
        }
        // The copy is needed because Android forbids changing the set that getStringSet returns.
        Set<String> dates = new HashSet<>(preferences.getStringSet(AGENT_PREFIX + agent, new HashSet<>()));
        dates.add(date);
        // commit() writes to disk synchronously before the lock is released.
        preferences.edit().putStringSet(AGENT_PREFIX + agent, dates).commit();
    }

    public synchronized List<HeartBeatEntry> getEntries() {
        List<HeartBeatEntry> entries = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(AGENT_PREFIX)) {
                // The key minus its prefix gives the agent; a TreeSet orders the yyyy-MM-dd
                // strings chronologically.
                entries.add(new HeartBeatEntry(entry.getKey().substring(AGENT_PREFIX.length()), new ArrayList<>(new TreeSet<>((Set<String>) entry.getValue()))));
            }
        }
        return entries;
    }

    public synchronized void clearEntries() {
        SharedPreferences.Editor editor = preferences.edit();
        // Only agent keys are removed, in one commit.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(AGENT_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public synchronized boolean shouldSendGlobal(long millis) {
        // Compares the UTC day of millis with the day last marked; a different day means true.
        return !dateOf(millis).equals(preferences.getString(GLOBAL, ""));
    }

    public synchronized void markGlobalSent() {
        // The marked day comes from the system clock, not from a time passed in.
        preferences.edit().putString(GLOBAL, dateOf(System.currentTimeMillis())).commit();
    }
}
