/* Stand-in for Google Play services, which no reachable registry serves: own code, state kept in memory. */
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.Result;

public interface Quests {
    int[] SELECT_ALL_QUESTS = {1, 2, 3, 4, 101, 102, 103};

    interface LoadQuestsResult extends Result {
        QuestBuffer getQuests();
    }
}
