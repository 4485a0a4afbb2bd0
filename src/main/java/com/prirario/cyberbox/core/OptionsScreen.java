/*
 * Settings screen built with scene2d. show() builds a table with two sliders and a select box,
 * bound to the preference keys "board-size", "difficulty" and "mode". Each change listener writes
 * its value into the Preferences object right away. The values are written to storage only by
 * flush(), which runs when OK is pressed and in hide(). OK and the Back key both return through
 * game.backHome(). All UI objects are created in show(), not in the constructor.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class OptionsScreen implements Screen {
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private Preferences prefs;
	private Table table;
	private Stage stage;
	private CyberBoxGame game;
	
	
	/**
	 * The select box shows toString(), so the user sees name, while id is what gets stored. equals
	 * compares ids only, so two modes with the same id count as equal.
	 */
	private class GameMode {
		String name;
		String id;
		public GameMode(String name, String id) {
			super();
			this.name = name;
			this.id = id;
		}
		@Override
		public String toString() {
			return name;
		}
		@Override
		public boolean equals(Object o) {
			if (! (o instanceof GameMode) ) return false;
			GameMode gm = (GameMode) o;
			return gm.id.equals(id);
		}
		
	}
	
	@Override
	public void show() {
		prefs = game.getPreferences();
		// ExtendViewport keeps at least 800x480 world units visible and extends one axis when the
		// screen's aspect ratio differs.
		stage = new Stage(new ExtendViewport(800,480));
		
		batch = new SpriteBatch();
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 800, 480);
		table = new Table(game.getSkin());
		table.setFillParent(true);
		stage.addActor(table);
		// Range 3 to 9 in steps of 1; the default 3 applies when "board-size" has never been
		// saved.
		final Slider boardSize = new Slider(3, 9, 1, false, game.getSkin());
		boardSize.setValue(prefs.getInteger("board-size", 3));
		boardSize.setAnimateDuration(0.3f);
		table.add("Board size");
		table.add(boardSize).pad(20).fillX();
		table.row();
		boardSize.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The cast truncates, which loses nothing here because the step of 1 keeps the
				// slider on whole numbers.
				setIntegerPreference("board-size", (int) boardSize.getValue());
			}
		});
		// Difficulty runs from 1 to 7; the default 1 applies when nothing is stored.
		final Slider difficulty = new Slider(1, 7, 1, false, game.getSkin());
		difficulty.setValue(prefs.getInteger("difficulty", 1));
		difficulty.setAnimateDuration(0.3f);
		table.add("Difficulty");
		table.add(difficulty).pad(20).fillX();
		table.row();
		difficulty.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setIntegerPreference("difficulty", (int) difficulty.getValue());
			}
		});
		
		final SelectBox<GameMode> mode = new SelectBox<GameMode>(game.getSkin());
		Array<GameMode> modes= new Array<GameMode>();
		modes.add(new GameMode("Normal", "normal"));
		modes.add(new GameMode("Grow the board", "grow"));
		modes.add(new GameMode("Multiboard", "multiboard"));
		mode.setItems(modes);
		String selectedMode = prefs.getString("mode", "normal");
		// Selects the entry whose id matches the saved mode; if no id matches, the loop changes
		// nothing and the box keeps the selection left by setItems.
		for (GameMode m: modes) {
			if (m.id.equals(selectedMode)) {
				mode.setSelected(m);
				break;
			}
		}
		// Attached after the preselection above, so restoring the saved mode does not write the
		// preference back.
		mode.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameMode m= mode.getSelected();
				setPreference("mode", m.id);
			}
		});
		table.add("Mode");
		table.add(mode).pad(20).fillX();
		table.row();
		TextButton button = new TextButton("OK", game.getSkin());
		button.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Flush before leaving so the values written by the listeners reach storage.
				prefs.flush();
				game.backHome();
			}
		});
		table.add();
		table.add(button).pad(20);
		// The stage receives touches for the widgets, and catching the Back key lets render()
		// handle it instead of the system.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
	}

	private void setIntegerPreference(String pname, int value) {
		prefs.putInteger(pname, value);
	}

	private void setPreference(String pname, String newVal) {
		prefs.putString(pname, newVal);
	}

	@Override
	public void render(float delta) {
		// clear the screen with black. The
		// arguments to glClearColor are the red, green
		// blue and alpha component in the range [0,1]
		// of the color to be used to clear the screen.
		if (Gdx.input.isKeyPressed(Keys.BACK)) game.backHome();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();
		batch.setProjectionMatrix(camera.combined);
		batch.end();
		// act() advances the widgets, including the 0.3 s slider animations, before they are
		// drawn.
		stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
		
		
	}

	@Override
	public void resize(int width, int height) {
		// The true argument re-centres the camera on the viewport after each resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void hide() {
		// Persists the changes even when the screen is left with Back, which skips the OK
		// listener. The null check covers hide() running before show() has set prefs.
		if (prefs!=null) prefs.flush();
	}

	@Override
	public void dispose() {
		stage.dispose();
		batch.dispose();
	}

	/**
	 * Only stores the game; stage and batch exist only after show(), which render(), resize() and
	 * dispose() rely on.
	 */
	public OptionsScreen(CyberBoxGame cyberBoxGame) {
		game = cyberBoxGame;
	}

}
