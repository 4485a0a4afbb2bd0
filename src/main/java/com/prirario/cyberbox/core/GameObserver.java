package com.prirario.cyberbox.core;

import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Callback for multiplayer changes (an error, or a player who joined or left) and incoming
 * invitations.
 */
public interface GameObserver {
    public void multiplayerChange(boolean error);
    public void notifyInvitationToUser(Invitation invitation);
}
