/*
 * An immutable-reference record of one agent and the list of dates kept for it. The list is stored
 * as given.
 */
package unnamed;

import java.util.List;

public final class HeartBeatEntry {
    public final String agent;
    /**
     * The dates as the caller passed them; HeartBeatStorage supplies them sorted.
     */
    public final List<String> dates;

    public HeartBeatEntry(String agent, List<String> dates) {
        this.agent = agent;
        this.dates = dates;
    }

    public String getAgent() {
        return agent;
    }

    public List<String> getDates() {
        return dates;
    }
}
