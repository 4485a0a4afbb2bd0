package com.prirario.cyberbox.core;

/**
 * Receives the end of a level with its outcome, the retries left and the points scored.
 */
public interface LevelObserver {
	
	public void notifyLevelOver(Level lvl,boolean win,int retries, int points);
	public void showAds();
}
