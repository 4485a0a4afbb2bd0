/*
 * Score screen that shows the points and a share icon in an 800x480 camera space. A tap on the
 * icon builds an Android send intent and opens a chooser through the game's activity. Any other
 * tap asks the game for the leaderboard. A pan returns to the main screen, and Back, caught only
 * between show() and hide(), goes home. The GameObserver callbacks are empty, so game events do
 * not change this screen.
 */
package com.prirario.cyberbox.core;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.games.multiplayer.Invitation;
import com.prirario.cyberbox.android.cyberbox.CyberBoxApplication;

public class PointsScreen implements Screen, GestureDetector.GestureListener, GameObserver {

	int points;
	private CyberBoxGame game;
	private BitmapFont font;
	SpriteBatch batch;
	private OrthographicCamera camera2D;
	private boolean classic;
	private Texture share;

	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	public boolean longPress(float x, float y) {
		return false;
	}

	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	/**
	 * Any drag at all counts as a request to leave, and it fires on the first pan event.
	 */
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		game.gotoMainScreen();
		return true;
	}

	public boolean panStop(float x, float y, int pointer, int button) {
		return true;
	}

	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	public void pinchStop() {
	}

	public PointsScreen(CyberBoxGame game, boolean classic, int points) {
		this.game = game;
		this.classic = classic;
		this.points = points;
		camera2D = new OrthographicCamera();
		camera2D.setToOrtho(false, 800, 480);
		batch = new SpriteBatch();
		share = new Texture(Gdx.files.internal("android-share.png"), true);
		// The texture is loaded with mipmaps (the true flag), which the MipMap minification filter
		// needs.
		share.setFilter(TextureFilter.MipMap, TextureFilter.Linear);
		// The font belongs to the game, so dispose() here releases only the batch and the share
		// texture.
		font = game.getFont();
	}

	/**
	 * Same mapping as the main menu: screen fractions with y from the top are scaled to 800x480
	 * with y flipped; edges are excluded.
	 */
	private static boolean inArea(float x, float y, float x0, float y0,
			float sizeX, float sizeY) {
		int xNormal = (int) (800f * x);
		int yNormal = (int) (480f - 480f * y);
		boolean inX = xNormal > x0 && xNormal < x0 + sizeX;
		boolean inY = yNormal > y0 && yNormal < y0 + sizeY;
		return inX && inY;
	}

	@Override
	public void dispose() {
		batch.dispose();
		share.dispose();
	}

	@Override
	public void render(float deltaTime) {
		// Polled every frame; because show() catches the Back key, pressing it reaches this check
		// instead of closing the app.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK))
			game.backHome();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);

		batch.begin();
		batch.setProjectionMatrix(camera2D.combined);
		// Drawn starting at x 200 and y 240, with text wrapping at a width of 400.
		font.draw(batch, "You realized " + points + " points", 200, 240, 400, 0, true);
		batch.draw(share, 400, 300, 64,64);
		batch.end();

	}

	@Override
	public void show() {
		GestureDetector gd = new GestureDetector(this);
		Gdx.input.setInputProcessor(gd);
		// hide() releases the Back key again, so screens that do not catch it get the platform's
		// default behaviour.
		Gdx.input.setCatchBackKey(true);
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
		Gdx.input.setCatchBackKey(false);
	}

	@Override
	public void multiplayerChange(boolean error) {
	}

	@Override
	public void notifyInvitationToUser(Invitation invitation) {
	}

	private void shareTextUrl(int points) {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// With this standard Android flag, the chooser's activity is cleared from the task when
		// the task is reset.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		String toShare = "";
		// Text is filled in only for classic mode; otherwise the intent carries an empty string.
		if (classic)
			toShare = "I have realized " + points
					+ " at CyberBox 3D classic mode: https://play.google.com/store/apps/details?id=com.prirario.cyberbox";
		share.putExtra(Intent.EXTRA_TEXT, toShare);

		// The chooser is started for a result, so its outcome comes back to the activity under the
		// REQUEST_SHARE code.
		game.androidApp.startActivityForResult(
				Intent.createChooser(share, "Share to your friends"), CyberBoxApplication.REQUEST_SHARE);
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		float normalizedX = x / Gdx.graphics.getWidth();
		float normalizedY = y / Gdx.graphics.getHeight();
		// The hit box matches the icon's draw rectangle at (400, 300), 64x64; taps anywhere else
		// open the leaderboard.
		if (inArea(normalizedX, normalizedY, 400, 300, 64,64) ) {
			shareTextUrl(points);
		} else
		game.showLeaderBoard();		
		return true;
	}
}
