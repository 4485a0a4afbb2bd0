package com.prirario.cyberbox.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.prirario.cyberbox.android.cyberbox.CyberBoxApplication;

/**
 * The game: owns the skin and the rooms, switches the screens and keeps the score of the mode
 * being played, as the LevelObserver of every room.
 */
public class CyberBoxGame extends com.badlogic.gdx.Game implements LevelObserver {
	/** Classic mode: 4 retries for the entire game, 50 points for each one left at the end. */
	static final int CLASSIC_RETRIES = 4;
	static final int POINTS_PER_RETRY = 50;
	/**
	 * Preferences key holding the index of the next story room to play. After the last room is won
	 * it can equal storyLevels.length, which gotoStoryGame clamps.
	 */
	static final String STORY_LEVEL = "story-classic-level";

	public GoogleConnector googleConnector;
	public CyberBoxApplication androidApp;

	private Skin skin;
	private MainScreen mainScreen;
	/**
	 * Indexed by levelIndex, in file order.
	 */
	Level[] classicLevels, storyLevels;
	private boolean classic;
	private int levelIndex;
	private int points;

	@Override
	public void create() {
		skin = createSkin();
		classicLevels = loadLevels("classic-levels.txt");
		storyLevels = loadLevels("story-levels.txt");
		mainScreen = new MainScreen(this);
		setScreen(mainScreen);
	}

	/**
	 * Reads the Generator's output: each "LEVEL n : " line holds the 150 cells of a 15x10 room
	 * entered at (7,9) and left at (7,-1); the solution's moves below it are skipped.
	 */
	private static Level[] loadLevels(String file) {
		Array<Level> levels = new Array<Level>(Level.class);
		// A "\r" left by splitting on "\n" is removed by the trim below. Lines not starting with
		// "LEVEL ", such as the moves, are skipped.
		for (String line : Gdx.files.internal(file).readString().split("\n")) {
			if (line.startsWith("LEVEL "))
				levels.add(Level.levelFromDescription(line.substring(line.indexOf(':') + 1).trim(), 15, 10, 7, 9, 7, -1));
		}
		return levels.toArray();
	}

	/** The default styles of the option form's widgets, drawn with plain coloured boxes. */
	private static Skin createSkin() {
		Skin skin = new Skin();
		BitmapFont font = new BitmapFont();
		skin.add("default-font", font);
		// A 1x1 white texture that newDrawable tints for each widget.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		skin.add("white", new Texture(pixmap));
		pixmap.dispose();
		skin.add("default", new Label.LabelStyle(font, Color.WHITE));
		Drawable knob = skin.newDrawable("white", Color.LIGHT_GRAY);
		knob.setMinWidth(16);
		knob.setMinHeight(24);
		Drawable bar = skin.newDrawable("white", Color.DARK_GRAY);
		bar.setMinHeight(8);
		skin.add("default-horizontal", new Slider.SliderStyle(bar, knob));
		skin.add("default", new TextButton.TextButtonStyle(skin.newDrawable("white", Color.GRAY),
				skin.newDrawable("white", Color.ROYAL), null, font));
		List.ListStyle list = new List.ListStyle(font, Color.WHITE, Color.LIGHT_GRAY, skin.newDrawable("white", Color.ROYAL));
		list.background = skin.newDrawable("white", Color.DARK_GRAY);
		skin.add("default", new SelectBox.SelectBoxStyle(font, Color.WHITE, skin.newDrawable("white", Color.GRAY),
				new ScrollPane.ScrollPaneStyle(), list));
		return skin;
	}

	public Skin getSkin() {
		return skin;
	}

	public BitmapFont getFont() {
		return skin.getFont("default-font");
	}

	public Preferences getPreferences() {
		return Gdx.app.getPreferences("cyberbox");
	}

	public boolean isLoggedIn() {
		return googleConnector.logged();
	}

	public boolean hasInvitation() {
		return isLoggedIn() && googleConnector.googleMultiPlayer.hasInvitation();
	}

	/**
	 * A screen that is left is disposed on the next frame, once its own render or input handler
	 * has returned; the main screen is kept.
	 */
	@Override
	public void setScreen(Screen screen) {
		// Must be read before super.setScreen replaces it.
		final Screen left = getScreen();
		super.setScreen(screen);
		// Null only for the first screen. The main screen is reused, and a screen set again onto
		// itself stays alive.
		if (left != null && left != mainScreen && left != screen)
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					left.dispose();
				}
			});
	}

	@Override
	public void dispose() {
		super.dispose();
		// setScreen never disposes the main screen, so it is freed here.
		mainScreen.dispose();
	}

	public void backHome() {
		setScreen(mainScreen);
	}

	public void gotoMainScreen() {
		setScreen(mainScreen);
	}

	public void gotoHelpMode() {
		setScreen(new HelpScreen(this));
	}

	public void startClassicGame() {
		classic = true;
		// The total restarts at 0 for each classic game.
		points = 0;
		playLevel(0, CLASSIC_RETRIES);
	}

	/** Story mode starts at the saved room and has unlimited restarts (0 retries). */
	public void gotoStoryGame() {
		classic = false;
		points = 0;
		// Clamped so a save past the last room replays the last one. For example, with 5 rooms a
		// saved 5 plays room 4.
		playLevel(Math.min(getPreferences().getInteger(STORY_LEVEL, 0), storyLevels.length - 1), 0);
	}

	private void playLevel(int index, int retries) {
		levelIndex = index;
		// The retries left and the running total carry from room to room.
		setScreen(new GameScreen(this, (classic ? classicLevels : storyLevels)[index], this, retries, points));
	}

	/** GameScreen passes the retries left and the room's points (200 minus the moves, 0 on a loss). */
	@Override
	public void notifyLevelOver(Level lvl, boolean win, int retries, int levelPoints) {
		// In story mode a win saves the next room before the points screen; a loss keeps the saved
		// room. Only this room's points are shown.
		if (!classic) {
			if (win) {
				Preferences pref = getPreferences();
				pref.putInteger(STORY_LEVEL, levelIndex + 1);
				pref.flush();
			}
			setScreen(new PointsScreen(this, false, levelPoints));
			return;
		}
		// A classic loss ends the game with the total so far, dropping this room's points.
		if (!win) {
			if (isLoggedIn())
				googleConnector.recordLostGame();
			setScreen(new PointsScreen(this, true, points));
			return;
		}
		points += levelPoints;
		if (isLoggedIn())
			googleConnector.unlockLevelWon();
		if (levelIndex + 1 < classicLevels.length) {
			// The retries left pass on to the next room.
			playLevel(levelIndex + 1, retries);
			return;
		}
		// Bonus for retries never used. With all 4 left this adds 200.
		points += POINTS_PER_RETRY * retries;
		if (isLoggedIn()) {
			googleConnector.recordClassicGameLeaderBoard(points);
			googleConnector.unlockClassic();
			if (points >= 2000)
				googleConnector.unlockClassic2000();
			googleConnector.registerFinishedClassicMode();
		}
		setScreen(new PointsScreen(this, true, points));
	}

	/** The main screen opens the leader board on its next frame. */
	public void showLeaderBoard() {
		// The flag is set before the switch so the main screen sees it on its first frame back.
		mainScreen.setShowLeaderBoard(true);
		setScreen(mainScreen);
	}

	@Override
	public void showAds() {
		androidApp.showAds();
	}
}
