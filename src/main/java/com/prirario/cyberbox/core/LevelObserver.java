package com.prirario.cyberbox.core;

/**
 * Receives the end of a level with its outcome, the points scored and the cube count.
 */
public interface LevelObserver {
	
	public void notifyLevelOver(Level lvl,boolean win,int points, int cubes);
	public void showAds();
}
