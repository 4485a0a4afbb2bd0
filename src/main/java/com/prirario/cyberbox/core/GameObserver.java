package com.prirario.cyberbox.core;

import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Callback for multiplayer mode switches and incoming invitations.
 */
public interface GameObserver {
    public void multiplayerChange(boolean multiplayer);
    public void notifyInvitationToUser(Invitation invitation);
}
