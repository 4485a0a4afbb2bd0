/*
 * Shows a two-page help screen drawn through an 800x480 orthographic camera. Page 0 is a wrapped
 * block of rules text, and page 1 draws each block-type texture beside a caption. show() installs
 * a GestureDetector with this object as listener and resets the page counter to 0. Accepted taps
 * advance the counter, and once it reaches NUM_PAGES the "first-show" preference is stored as
 * false and the game goes to the main screen. A pan gesture returns to the main screen at once.
 * The GameObserver callbacks do nothing here.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.games.multiplayer.Invitation;

public class HelpScreen implements Screen, GestureDetector.GestureListener, GameObserver {
	private CyberBoxGame game;

	SpriteBatch batch;
	/**
	 * All eight textures are loaded with mipmaps in the constructor and released in dispose().
	 * Each place lists them separately, so a new texture has to be added to both arrays.
	 */
	Texture all_move, blank_selector, blocker, full_selector, left_right,
			push_up, up_down, zap_up;
	private OrthographicCamera camera2D;
	private BitmapFont font;
	Camera camera;
	/**
	 * Index of the page being shown. render() draws page content only for 0 and 1; any other value
	 * leaves just the cleared background.
	 */
	int counter;
	final int NUM_PAGES = 2;
	/**
	 * Time in milliseconds of the last accepted tap. Starting at 0 makes the first tap always
	 * count.
	 */
	private long lastTap = 0;

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Unlike finishing the pages by tapping, leaving through a pan does not store "first-show"
		// as false.
		game.gotoMainScreen();
		return true;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return true;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	/**
	 * The font comes from the game's skin, so it is not disposed here along with the batch and
	 * textures.
	 */
	public HelpScreen(CyberBoxGame game) {
		this.game = game;
		camera2D = new OrthographicCamera();
		camera2D.setToOrtho(false, 800, 480);
		batch = new SpriteBatch();
		all_move = new Texture(Gdx.files.internal("all_move.png"), true);
		blank_selector = new Texture(Gdx.files.internal("blank_selector.png"),
				true);
		blocker = new Texture(Gdx.files.internal("blocker.png"), true);
		full_selector = new Texture(Gdx.files.internal("full_selector.png"),
				true);
		left_right = new Texture(Gdx.files.internal("left_right.png"), true);
		push_up = new Texture(Gdx.files.internal("push_up.png"), true);
		up_down = new Texture(Gdx.files.internal("up_down.png"), true);
		zap_up = new Texture(Gdx.files.internal("zap_up.png"), true);
		Texture[] textures = { all_move, blank_selector, blocker,
				full_selector, left_right, push_up, up_down, zap_up };
		for (Texture t : textures) {
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		// get fonts
		font = game.getSkin().getFont("default-font");
	}

	@Override
	public void dispose() {
		batch.dispose();
		for (Texture t : new Texture[] { all_move, blank_selector, blocker,
				full_selector, left_right, push_up, up_down, zap_up })
			t.dispose();
	}

	@Override
	public void render(float delta) {
		// BACK is polled on every frame rather than handled as an event, so backHome() can be
		// called on each frame while the key is held. setCatchBackKey(true) in show() keeps the
		// platform from handling the key itself.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			game.backHome();
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// The viewport spans the whole window while the projection stays 800x480, so the layout is
		// stretched to the screen's aspect ratio.
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
		batch.begin();
		batch.setProjectionMatrix(camera2D.combined);
		switch (counter) {
		case 0:
			mainHelp(batch);
			break;
		case 1:
			blockTypesHelp(batch);
			break;
		}
		batch.end();
	}

	private void mainHelp(SpriteBatch batch) {
		String help = "CyberBox 3D is a remake of the classic DOS game CyberBox with 3D graphics and extra levels. The classic mode has the same rules as the original game.\n"
				+ "Find your way to exit the room moving the blocks and try to not get stuck. Different block types allow different kind of moves\n"
				+ "\n"
				+ "200 points are awarded for every room completed and 50 points are awarded for every attempt the player had left.\n"
				+ "1 point is removed for each move done. You have only 4 retries for the entire game.\n"
				+ "\n"
				+ "Login with your Google Play account to share your results with other players and become the best Cyberboxer out there!\n"
				+ "\n"
				+ "Story mode has extra levels for extra fun. Your progress is saved each time you pass a level.";
		// The text starts at x=100 with its top at y=400 (y grows upward with this camera) and
		// wraps within a 600-unit width.
		font.draw(batch, help, 100, 400, 600, 600, true);
	}

	private void blockTypesHelp(SpriteBatch batch) {
		// Rows are 70 units apart. Caption y for row n is 480 - (n + 0.5) * 70; for example, row 2
		// (pushers) gives 480 - 175 = 305. Icons sit in columns starting at x=100, each width + 5
		// apart.
		int sizeLine = 70;
		int width = all_move.getWidth();
		batch.draw(all_move, 100, 410);
		batch.draw(left_right, 100 + (width + 5) * 1, 410);
		batch.draw(up_down, 100 + (width + 5) * 2, 410);
		font.draw(batch,
				"SLIDERS: "
						+ "These boxes slide in the directions of their arrowheads",
				400, 480 - 0.5f * sizeLine, 350, 0, true);
		batch.draw(blocker, 100, 340);
		font.draw(batch,
				"BLOCKERS: " + "These boxes do not slide at all", 400,
				480 - 1.5f * sizeLine, 350, 0, true);
		batch.draw(push_up, 100, 270);
		// This overload rotates the upward-pointing texture about its centre (width/2, width/2) by
		// 90, 180 and 270 degrees to show all four directions. It uses the width for the height
		// too, so the texture is treated as square.
		batch.draw(push_up, 100 + (width + 5) * 1, 270, width / 2, width / 2,
				width, width, 1, 1, 90, 0, 0, width, width, false, false);
		batch.draw(push_up, 100 + (width + 5) * 2, 270, width / 2, width / 2,
				width, width, 1, 1, 180, 0, 0, width, width, false, false);
		batch.draw(push_up, 100 + (width + 5) * 3, 270, width / 2, width / 2,
				width, width, 1, 1, 270, 0, 0, width, width, false, false);
		font.draw(batch,
				"PUSHERS: "
						+ "These exert a constant force in the directions that they point",
				400, 480 - 2.5f * sizeLine, 350, 0, true);
		batch.draw(zap_up, 100, 200);
		batch.draw(zap_up, 100 + (width + 5) * 1, 200, width / 2, width / 2,
				width, width, 1, 1, 90, 0, 0, width, width, false, false);
		batch.draw(zap_up, 100 + (width + 5) * 2, 200, width / 2, width / 2,
				width, width, 1, 1, 180, 0, 0, width, width, false, false);
		batch.draw(zap_up, 100 + (width + 5) * 3, 200, width / 2, width / 2,
				width, width, 1, 1, 270, 0, 0, width, width, false, false);
		font.draw(batch,
				"ZAPPERS: " + "These move you forward when pushed from behind",
				400, 480 - 3.5f * sizeLine, 350, 0, true);
		batch.draw(blank_selector, 100, 130);
		batch.draw(full_selector, 100 + (width + 5) * 1, 130, width / 2,
				width / 2, width, width, 1, 1, 90, 0, 0, width, width, false,
				false);
		font.draw(batch,
				"SELECTORS: " + "These can only be pushed via other blocks",
				400, 480 - 4.5f * sizeLine, 350, 0, true);
	}

	@Override
	public void show() {
		GestureDetector gd = new GestureDetector(this);
		// Replacing the input processor means only this screen's gestures are handled while it is
		// shown.
		Gdx.input.setInputProcessor(gd);
		Gdx.input.setCatchBackKey(true);
		counter = 0;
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
		// Releases the back key so the next screen or the platform gets it again.
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void multiplayerChange(boolean error) {
	}

	@Override
	public void notifyInvitationToUser(Invitation invitation) {
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		long currentTime = System.currentTimeMillis();
		// ignore taps that come too quickly after the previous page change
		if (currentTime - lastTap > 2000) {
			counter++;
			lastTap = currentTime;
		}
		// Reaching the end stores "first-show" as false and flushes it, so the setting persists
		// after the app closes.
		if (counter >= NUM_PAGES) {
			Preferences pref = game.getPreferences();
			pref.putBoolean("first-show", false);
			pref.flush();
			game.gotoMainScreen();
		}
		return true;
	}
}
