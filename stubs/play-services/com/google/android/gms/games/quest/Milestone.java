/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games.quest;

public class Milestone {
    private final String milestoneId;
    private final byte[] completionRewardData;

    public Milestone(String milestoneId, byte[] completionRewardData) {
        this.milestoneId = milestoneId;
        this.completionRewardData = completionRewardData;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public byte[] getCompletionRewardData() {
        return completionRewardData;
    }
}
