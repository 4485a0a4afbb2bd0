/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games.quest;

public class Quest {
    private final String questId;
    private final Milestone currentMilestone;

    public Quest(String questId, Milestone currentMilestone) {
        this.questId = questId;
        this.currentMilestone = currentMilestone;
    }

    public String getQuestId() {
        return questId;
    }

    public Milestone getCurrentMilestone() {
        return currentMilestone;
    }
}
