/*
 * Checks the room rules, the Solver and the console programs on the plain JVM, with no activity.
 * Rooms are built from letter descriptions read column by column and moved with a null first
 * argument. The shipped room files are checked against the Solver's own answers.
 */
package com.prirario.cyberbox.core;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the rooms, the solver and the console programs, on the plain JVM. */
public class RulesTest {

	/** A 15x10 room entered at (x, y) and left at (7,-1), with a block letter at each (x, y) given. */
	static Game room(int x, int y, Object... blocks) {
		// Every cell starts as 'A', which the player walks through freely. Blocks come as (x, y,
		// letter) triples at index x * 10 + y, so (6, 5) is cell 65.
		char[] cells = new char[150];
		Arrays.fill(cells, 'A');
		for (int i = 0; i < blocks.length; i += 3)
			cells[(Integer) blocks[i] * 10 + (Integer) blocks[i + 1]] = (Character) blocks[i + 2];
		// The exit (7, -1) lies above the top row, outside the grid.
		return new Game(Level.levelFromDescription(new String(cells), 15, 10, x, y, 7, -1));
	}

	/**
	 * The block type at (x, y) from the game's grid, indexed [x][y].
	 */
	static Game.BlockType at(Game game, int x, int y) {
		return game.getData()[x][y];
	}

	@Test
	public void slidersMoveOnlyAlongTheirArrows() {
		// 'C' slides only sideways and 'B' only up and down, each moving one cell when pushed
		// along its arrow.
		Game leftRight = room(5, 5, 6, 5, 'C', 5, 6, 'C');
		assertFalse(leftRight.move(null, 0, 1));
		assertTrue(leftRight.move(null, 1, 0));
		assertEquals(Game.BlockType.LeftRight, at(leftRight, 7, 5));
		Game upDown = room(5, 5, 6, 5, 'B', 5, 6, 'B');
		assertFalse(upDown.move(null, 1, 0));
		assertTrue(upDown.move(null, 0, 1));
		assertEquals(Game.BlockType.UpDown, at(upDown, 5, 7));
		// Two 'D' blocks above the player are pushed together: the far one lands at y 2 and the
		// player at y 4, and an 'E' behind them stops the whole row.
		Game row = room(5, 5, 5, 4, 'D', 5, 3, 'D');
		assertTrue(row.move(null, 0, -1));
		assertEquals(Game.BlockType.AllMove, at(row, 5, 2));
		assertEquals(4, row.getY());
		assertFalse(room(5, 5, 5, 4, 'D', 5, 3, 'D', 5, 2, 'E').move(null, 0, -1));
	}

	@Test
	public void pushersPushWhatIsAheadUntilBlockedAndResistThePlayer() {
		// Each update runs one step of the pushers and returns whether anything moved. The 'F'
		// carries the 'D' ahead of it to the top row and stops under it, and the 'I' runs right
		// until the blocker at (6, 9) stops it at (5, 9).
		Game game = room(2, 9, 3, 5, 'F', 3, 4, 'D', 4, 9, 'I', 6, 9, 'E');
		assertTrue(game.update(null));
		assertEquals(Game.BlockType.AllMove, at(game, 3, 3));
		while (game.update(null)) {
		}
		assertEquals(Game.BlockType.AllMove, at(game, 3, 0));
		assertEquals(Game.BlockType.PushUp, at(game, 3, 1));
		assertEquals(Game.BlockType.PushRight, at(game, 5, 9));
		// The player cannot push a pusher.
		assertFalse(room(2, 5, 3, 5, 'I').move(null, 1, 0));
	}

	@Test
	public void zappersJumpThePlayerOnlyInTheirDirectionOntoAFreeCell() {
		// Moving up onto the 'J' jumps the player over it to (5, 3). A 'J' entered sideways
		// blocks, and so does an 'L' entered leftward whose landing cell (3, 5) holds a blocker.
		Game game = room(5, 5, 5, 4, 'J', 6, 5, 'J', 5, 6, 'M', 4, 5, 'L', 3, 5, 'E');
		assertTrue(game.move(null, 0, -1));
		assertEquals(3, game.getY());
		assertFalse(room(5, 5, 6, 5, 'J').move(null, 1, 0));
		assertFalse(room(5, 5, 4, 5, 'L', 3, 5, 'E').move(null, -1, 0));
	}

	@Test
	public void selectorsMoveOnlyWhenABlockPushesThem() {
		// A pushed 'D' moves the 'O' ahead of it, but the player alone cannot, and the player
		// walks onto an 'N' without moving it.
		Game game = room(3, 5, 4, 5, 'D', 5, 5, 'O');
		assertTrue(game.move(null, 1, 0));
		assertEquals(Game.BlockType.FullSelector, at(game, 6, 5));
		assertFalse(room(4, 5, 5, 5, 'O').move(null, 1, 0));
		Game blank = room(4, 5, 5, 5, 'N');
		assertTrue(blank.move(null, 1, 0));
		assertEquals(Game.BlockType.BlankSelector, at(blank, 5, 5));
	}

	@Test
	public void theExitWinsAndTheEdgesBlock() {
		// From (7, 0) one step up reaches the exit above the grid and wins; at the corner (0, 0)
		// the left and top edges block.
		Game game = room(7, 0);
		assertTrue(game.move(null, 0, -1));
		assertTrue(game.isWon());
		Game edge = room(0, 0);
		assertFalse(edge.move(null, -1, 0));
		assertFalse(edge.move(null, 0, -1));
		assertFalse(edge.isWon());
	}

	@Test
	public void roomsOfAnyHeightAreReadColumnByColumn() {
		// In a 3x4 room index 5 is (1, 1) = 1 * 4 + 1, so the column length comes from the height
		// passed, not a fixed 10.
		Game game = new Game(Level.levelFromDescription("AAAAAEAAAAAA", 3, 4, 0, 1, 1, -1));
		assertEquals(Game.BlockType.Blocker, at(game, 1, 1));
		assertFalse(game.move(null, 1, 0));
	}

	@Test
	public void solverFindsTheShortestSolutionWithinItsCap() {
		// A blocker at (7, 5) on the straight path forces a detour: 12 moves, two more than the 10
		// straight ones. A cap of 5 gives null, as does a start boxed in by blockers on three
		// sides.
		Game game = room(7, 9, 7, 5, 'E');
		LinkedList<Solver.Move> moves = new Solver(game).solve();
		assertEquals(12, moves.size());
		Solver capped = new Solver(game);
		capped.setMaxMoves(5);
		assertNull(capped.solve());
		assertNull(new Solver(room(7, 9, 6, 9, 'E', 8, 9, 'E', 7, 8, 'E')).solve());
	}

	/** Each shipped room is solved by the Solver in exactly the moves written under it. */
	@Test
	public void shippedRoomsAreSolvedByTheirWrittenMoves() throws Exception {
		// In both files, each LEVEL line must hold 150 cells and be solved by the Solver in
		// exactly the moves written under it. Its number must be the count of those moves.
		for (String file : new String[] { "classic-levels.txt", "story-levels.txt" }) {
			List<List<String>> solutions = GameHarness.solutions(file);
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(Paths.get("src/main/assets", file)))
				if (line.startsWith("LEVEL "))
					lines.add(line);
			assertTrue(lines.size() >= 2);
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				String cells = line.substring(line.indexOf(':') + 1).trim();
				assertEquals(150, cells.length());
				Level level = Level.levelFromDescription(cells, 15, 10, 7, 9, 7, -1);
				List<String> found = new ArrayList<String>();
				for (Solver.Move move : new Solver(level).solve())
					found.add(move.toString());
				assertEquals(solutions.get(i), found);
				assertEquals("LEVEL " + found.size() + " : " + cells, line);
			}
		}
	}

	@Test
	public void consoleProgramsPlayAndSolve() throws Exception {
		// System.in and System.out are swapped for the console programs and restored in finally,
		// so a failure cannot leave the run without them.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// The input lines feed Game.main; the Solver runs after it, and both print into the
			// same buffer.
			System.setIn(new ByteArrayInputStream("4\n2\nc\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			Game.main(new String[0]);
			Solver.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// The output is split on the 32-dash separator. The checks look at where 'o' stands in the
		// second, third and fourth pieces, and the output must end with No moves.
		String[] boards = printed.toString().split("--------------------------------\n");
		assertTrue(boards[1].startsWith("o "));
		assertTrue(boards[2].startsWith(" o"));
		assertTrue(boards[3].split("\n")[1].startsWith(" o"));
		assertTrue(printed.toString().endsWith("No moves \n"));
	}
}
