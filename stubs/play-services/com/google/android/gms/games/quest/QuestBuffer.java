/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games.quest;

import java.util.ArrayList;
import java.util.List;

/** The quests loaded, copied when they are loaded. */
public class QuestBuffer {
    private List<Quest> quests;

    public QuestBuffer(List<Quest> quests) {
        this.quests = new ArrayList<Quest>(quests);
    }

    public int getCount() {
        return quests.size();
    }

    public void release() {
        quests = new ArrayList<Quest>();
    }
}
