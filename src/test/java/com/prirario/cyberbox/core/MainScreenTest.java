/*
 * Checks the main screen's buttons, the help pages and the options form by tapping the 800x480
 * layout through the harness. The tests read the screens' fields and the game's preferences on the
 * game's thread to see what each tap changed.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends GameHarness {

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		// A fresh start shows the blinking help hint. Each button is then tapped from the main
		// screen, going home in between: classic game, story game, help and options.
		assertTrue(onGdx(() -> ((MainScreen) game.getScreen()).showBlinkingHelp));
		tap(228, 314);
		waitFor(() -> game.getScreen() instanceof GameScreen);
		onGdx(() -> { game.backHome(); return null; });
		tap(572, 314);
		waitFor(() -> game.getScreen() instanceof GameScreen);
		onGdx(() -> { game.backHome(); return null; });
		tap(784, 16);
		waitFor(() -> game.getScreen() instanceof HelpScreen);
		onGdx(() -> { game.backHome(); return null; });
		tap(16, 464);
		waitFor(() -> game.getScreen() instanceof OptionsScreen);
	}

	@Test
	public void helpPagesThroughOnceAndStopsBlinking() throws Exception {
		tap(784, 16);
		HelpScreen help = onGdx(() -> (HelpScreen) game.getScreen());
		// The two quick taps leave the counter at 1. Only after the 2.1 s pause does the third tap
		// return home and mark the help as read: first-show turns false and the hint stops
		// blinking.
		tap(400, 240);
		tap(400, 240);
		assertEquals(1, help.counter);
		Thread.sleep(2100);
		tap(400, 240);
		assertTrue(onGdx(() -> game.getScreen() instanceof MainScreen));
		assertFalse(onGdx(() -> game.getPreferences().getBoolean("first-show", true)));
		assertFalse(onGdx(() -> ((MainScreen) game.getScreen()).showBlinkingHelp));
	}

	@Test
	public void helpPanLeavesWithoutMarkingItRead() throws Exception {
		tap(784, 16);
		// A drag leaves the help at once but leaves first-show unset, so the hint still blinks
		// next time.
		pan(0, 40);
		assertTrue(onGdx(() -> game.getScreen() instanceof MainScreen));
		assertTrue(onGdx(() -> game.getPreferences().getBoolean("first-show", true)));
	}

	/** The option form's n-th widget of a type. */
	static <T extends Actor> T widget(Class<T> type, int n) {
		// Walks the children of the stage's first actor, the form's table, in order. n counts down
		// only on a match, so n = 1 returns the second widget of that type, and null comes back
		// when there are fewer.
		for (Actor actor : ((Table) ((Stage) Gdx.input.getInputProcessor()).getActors().first()).getChildren())
			if (type.isInstance(actor) && n-- == 0)
				return type.cast(actor);
		return null;
	}

	@Test
	public void optionsAreSavedAndShownAgain() throws Exception {
		tap(16, 464);
		// Shader count with the form open; after leaving and reopening it, the count must be the
		// same, which holds only if the left form was disposed.
		int shaders = onGdx(ShaderProgram::getNumManagedShaderPrograms);
		onGdx(() -> {
			widget(Slider.class, 0).setValue(6);
			widget(Slider.class, 1).setValue(4);
			widget(SelectBox.class, 0).setSelectedIndex(2);
			return null;
		});
		// The OK button's local point (10, 10) is mapped to stage and then to screen coordinates,
		// which grow downward. The call passes 480 - y, and tap turns that back into y when it
		// flips the axis again.
		Vector2 ok = onGdx(() -> {
			TextButton button = widget(TextButton.class, 0);
			return button.getStage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(10, 10)));
		});
		tap(ok.x, 480 - ok.y);
		assertTrue(onGdx(() -> game.getScreen() instanceof MainScreen));
		// The slider values 6 and 4 must be saved as board-size and difficulty, and the third
		// choice must be saved as multiboard.
		assertEquals(6, (int) onGdx(() -> game.getPreferences().getInteger("board-size")));
		assertEquals(4, (int) onGdx(() -> game.getPreferences().getInteger("difficulty")));
		assertEquals("multiboard", onGdx(() -> game.getPreferences().getString("mode")));
		// Reopening the form must show the saved slider value and choice again.
		tap(16, 464);
		assertEquals("the form left is released", shaders, (int) onGdx(ShaderProgram::getNumManagedShaderPrograms));
		assertEquals(6f, onGdx(() -> widget(Slider.class, 0).getValue()), 0);
		assertEquals("Multiboard", onGdx(() -> widget(SelectBox.class, 0).getSelected().toString()));
	}
}
