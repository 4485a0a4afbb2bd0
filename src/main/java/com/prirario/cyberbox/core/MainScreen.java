/*
 * Home menu screen, laid out in a fixed 800x480 camera space. show() resets the particle lists and
 * shows any pending error once as fading text. It then makes this object the gesture listener and
 * schedules the quest refresh. render() draws the buttons, refreshes quests once a minute while
 * logged in, and pulses the help icon while the "first-show" preference is true. It also turns the
 * showLeaderBoard flag into a single call posted to the UI thread. tap() maps screen pixels into
 * the same 800x480 space through inArea and runs the action for each box that contains the point.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

public class MainScreen implements Screen, GestureDetector.GestureListener {

	/**
	 * Used both when drawing the help icon and in its tap box, so changing it keeps the two in
	 * step.
	 */
	final int HELP_SIZE=32;
	
	enum PanMode { 
		MODE_NONE };

	Texture 
	loginGoogle,settings,inbox,classicMode, storyMode,help,background;
	
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Set before show(); show() passes it to the particle text once and then clears it, so each
	 * error appears on one visit only.
	 */
	String error=null;
	
	/**
	 * Can be set from outside at any time; render() reads it only after batch.end() and clears it
	 * before posting the request, so one request opens the leaderboard once.
	 */
	private boolean showLeaderBoard=false;
	
	public void setShowLeaderBoard(boolean showLeaderBoard) {
		this.showLeaderBoard = showLeaderBoard;
	}

	public boolean isShowLeaderBoard() {
		return showLeaderBoard;
	}

	OrthographicCamera camera;
	SpriteBatch batch;
	
	ParticleManager particles;
	PanMode panMode;

	CyberBoxGame game;
	
	public MainScreen(CyberBoxGame parent) {
		game = parent;
		loginGoogle = new Texture("google-normal.png");
		settings = new Texture(Gdx.files.internal("settings.png"), true);
		inbox = new Texture("inbox.png");
		
		classicMode = new Texture("classic_mode.png");
		storyMode = new Texture("story_mode.png");		
		help = new Texture("help.png");
		background = new Texture("background.png");

		particles = new ParticleManager();
		panMode = PanMode.MODE_NONE;

		camera = new OrthographicCamera();
		// Every draw position and inArea box in this class assumes this 800x480 space with y
		// pointing up.
		camera.setToOrtho(false, 800, 480);
		
		batch = new SpriteBatch();
		Texture[] textures={classicMode, storyMode,loginGoogle};
		for (Texture t: textures) t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Only settings was loaded with mipmaps (the true flag above), which is what lets it use a
		// mipmap minification filter; the other three use plain Linear.
		settings.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * x and y are fractions of the screen, 0 to 1, with y measured from the top. They are scaled
	 * to 800x480 and y is flipped to match drawing coordinates, for example (0.02, 0.98) becomes
	 * (16, 9), inside the 32x32 box at the origin. The bounds are strict, so a point exactly on an
	 * edge misses.
	 */
	private static boolean inArea(float x, float y, float x0, float y0, float sizeX, float sizeY) {
		int xNormal = (int) (800f * x);
		int yNormal = (int) (480f -  480f * y);
		boolean inX = xNormal > x0 && xNormal < x0 + sizeX;
		boolean inY = yNormal > y0 && yNormal < y0 + sizeY;
		return inX && inY;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		panMode = PanMode.MODE_NONE;
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public void show() {
		// create() allocates fresh lists, so it has to run before addText below, and particles
		// from an earlier visit are dropped.
		particles.create();
		if (error!=null)
			particles.addText(error, game.getSkin().getFont("default-font"));
		error = null;
		if (game.isLoggedIn())
			game.googleConnector.googleMultiPlayer.updateQuests();
		GestureDetector gd = new GestureDetector(this);
		Gdx.input.setInputProcessor(gd);
		Gdx.input.setCatchBackKey(false);
		panMode = PanMode.MODE_NONE;
		// The first periodic quest refresh happens one minute after the screen appears; render()
		// then reschedules it every 60 seconds.
		nextUpdate = System.currentTimeMillis() + 60000;
		// Missing preference defaults to true, so the help icon blinks until something stores
		// false under "first-show".
		showBlinkingHelp = game.getPreferences().getBoolean("first-show", true);
	}

	private long nextUpdate;

	float blinkingStatus=1.0f;
	boolean blinkingDirectionUp=true;
	boolean showBlinkingHelp=true;
	
	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		
		batch.setProjectionMatrix(camera.combined);
		batch.draw(background, 0, 0);
		
		// While help blinks, everything drawn after this point is at half alpha, so the menu looks
		// dimmed around the help icon.
		Color color = batch.getColor();
		if (showBlinkingHelp)
			color.a = 0.5f;
		else
			color.a = 1.0f;
		batch.setColor(color);
		
		
		if (System.currentTimeMillis() > nextUpdate) {
			if (game.isLoggedIn())
				game.googleConnector.googleMultiPlayer.updateQuests();
			nextUpdate = System.currentTimeMillis() + 60000;
		}
		if (game.isLoggedIn() && game.googleConnector.googleMultiPlayer.hasQuests())
			batch.draw(inbox, 0, 0,32,32);
		batch.draw(settings, 0, 448, 32, 32);
		batch.draw(classicMode, 100, 250);
		batch.draw(storyMode, 700 - storyMode.getWidth(), 250);
		if (game.hasInvitation())
			batch.draw(inbox, 800 - inbox.getWidth(), 480 - inbox.getHeight());
		if (!game.isLoggedIn()) 
			batch.draw(loginGoogle, 400 - loginGoogle.getWidth() / 2, 240 - loginGoogle.getHeight() / 2-50);
		// Saved so the pulsing alpha applies only to the help icon and not to the particles drawn
		// afterwards.
		float oldAlpha = color.a;
		if(showBlinkingHelp)
		{
			//	salvo l'alpha originario 
			//	disegno con l'alpha pulsante
			//	ripristino l'alpha
			if(blinkingDirectionUp)
			{
				// Alpha moves by half the frame time per frame, between just below 0.90 and just
				// above 1.75. At 60 fps the step is about 0.0083, so one sweep of 0.85 takes about
				// 1.7 seconds.
				blinkingStatus+=deltaTime/2.0f;
				if(blinkingStatus>1.75f)	blinkingDirectionUp=false;
			}
			else
			{
				blinkingStatus-=deltaTime/2.0f;
				if(blinkingStatus<0.90f)	blinkingDirectionUp=true;
			}
			color.a=blinkingStatus;
			batch.setColor(color);
		}
		
		batch.draw(help, 768, 0,HELP_SIZE,HELP_SIZE);
		
		if(showBlinkingHelp)
		{
			color.a=oldAlpha;
			batch.setColor(color);
		}
		
		
		// Particles are drawn last so the error text lies over the buttons.
		particles.draw(batch);
		batch.end();
		// The leaderboard call goes through runOnUiThread so it runs on the application's UI
		// thread rather than the render thread. The login state is checked again inside the
		// Runnable, when it actually runs.
		if (isShowLeaderBoard()) {
			setShowLeaderBoard(false);
			game.androidApp.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (game.isLoggedIn()) {
						game.googleConnector.showClassicLeaderBoard();
					}
				}
				
			});
		}
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		// Converts pixel coordinates to screen fractions, the input inArea expects.
		float normalizedX = x / Gdx.graphics.getWidth();
		float normalizedY = y / Gdx.graphics.getHeight();
		// The classic and story boxes use a fixed 256x128 size, while render() draws those
		// textures at their own sizes. The checks are independent ifs, so a point inside
		// overlapping boxes triggers every matching action.
		if (inArea(normalizedX, normalizedY, 100, 250, 256, 128)) {
			game.startClassicGame();
		}
		if (inArea(normalizedX, normalizedY, 700 - storyMode.getWidth(), 250, 256, 128)) {
			game.gotoStoryGame();
		}
		if (inArea(normalizedX, normalizedY, 0, 448, 32, 32)) {
			game.setScreen(new OptionsScreen(game));
		}
		if (inArea(normalizedX, normalizedY, 768, 0, HELP_SIZE, HELP_SIZE)) {
			game.gotoHelpMode();
		}
		// The quest box reacts only under the same condition that makes render() draw the inbox
		// icon there.
		if (game.isLoggedIn() && game.googleConnector.googleMultiPlayer.hasQuests()) {
			if (inArea(normalizedX, normalizedY, 0, 0, 32, 32)) {
				game.googleConnector.googleMultiPlayer.showQuests();
			}
		}
		if (!game.isLoggedIn()) {
			if (inArea(normalizedX, normalizedY, 400 - loginGoogle.getWidth() / 2, 240 - loginGoogle.getHeight() / 2-50, 
					loginGoogle.getWidth(), loginGoogle.getHeight())) {
				game.googleConnector.login(false);
			}
		}
		if ( game.hasInvitation() ) {
			if (inArea(normalizedX, normalizedY, 800 - inbox.getWidth(), 480 - inbox.getHeight(), inbox.getWidth(), inbox.getHeight()))
				game.googleConnector.googleMultiPlayer.seeInvitations();
		}
		// Always returns true, so the detector treats every tap as handled.
		return true;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		for (Texture t : new Texture[] { loginGoogle, settings, inbox, classicMode, storyMode, help, background })
			t.dispose();
		batch.dispose();
	}
}
