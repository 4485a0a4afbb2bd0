/*
 * Generates puzzle levels by random search and appends the ones the solver can finish to an output
 * file. main calls tryGenerateGenetic over and over. That method first gets a solvable base board
 * from tryGenerateLevel (random fill through addEntropy, then cleanup, then a solver check). It
 * then hill-climbs: each round mutates a copy of the best board and keeps it if its solution is
 * longer, or equally long on a coin flip. cleanup turns cells into Blockers by adjacency rules
 * before checkGame scores a board by its solution length and prints it, with its moves, to the
 * shared PrintWriter.
 */
package com.prirario.cyberbox.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

public class Generator {

    /**
     * Solves g under the given move limit and reports whether a solution came back; on success the
     * board and solution are printed to the console, and also to pw when pw is not null.
     */
    private static boolean checkGame(PrintWriter pw, Game g, int maxMoves) {
        Solver s = new Solver(g);
        s.setMaxMoves(maxMoves);
        LinkedList<Solver.Move> moves = s.solve();
        // A null list counts as unsolvable; otherwise the list's size is the level's score, which
        // the genetic search tries to raise.
        if (moves == null) {
            System.out.println("No moves");
            return false;
        } else {
            System.out.println("Found level");
            if (pw!=null)
                pw.printf("LEVEL %d : ", moves.size());
            g.dump();
            System.out.printf("LEVEL %d : ", moves.size());
            // Cells go out column by column (outer index x, inner y) with no separators, so a
            // board W wide and H tall gives W*H characters on one line.
            for (Game.BlockType[] x : g.data)
                for (Game.BlockType b : x) {
                    System.out.print(b.val);
                    if (pw!=null)
                        pw.print(b.val);
                }
            System.out.println();
            // The moves are written one per line after the board line, and only to the file, never
            // to the console.
            if (pw!=null) {
                pw.println();
                for (Solver.Move m : moves)
                    pw.println(m.toString());
            }
            return true;
        }
    }

    /**
     * Hill-climbs a solvable board toward a longer solution: 100 rounds of mutation, each scored
     * with the solver, and the best board is cleaned up, written and returned.
     */
    private static Game tryGenerateGenetic(Game base0, PrintWriter pw, Level base) throws InterruptedException {
        Random rn = new Random();
        Game base1;
        // With no Level given, a base is generated until one solves; gen goes up on each try so
        // addEntropy cycles its fill strategies, e.g. tries 0, 1, 2 pass gen 0, 1, 2.
        if (base==null) {
            System.out.println("Try generating base");
            int gen = 0;
            do {
                base1 = Generator.tryGenerateLevel(base0, null, 300000, (gen++));
            } while (base1 ==null);
        } else {
            base1 = new Game(base);
        }
        {
            LinkedList<Solver.Move> bestMoves = new Solver(base1).solve();
            Game bestSoFar = new Game(base1);
            int bestSoFarPoints = bestMoves.size();
            // The label lets either retry guard below end all remaining rounds at once; the best
            // board found so far is still cleaned up and checked after the loop.
            outer:
            for (int attempt = 0; attempt < 100; attempt++) {
                // mutations
                for (int k = 0; k < 3; k++) {
                    int x1, x2, y1, y2;

                    // Three swaps of two distinct cells; the do-while redraws when both picks hit
                    // the same cell, and 1000 failed draws end the search.
                    int attempts = 1000;
                    do {
                        if (attempts==0)
                            break outer;
                        attempts--;
                        x1 = rn.nextInt(base1.boardW);
                        y1 = rn.nextInt(base1.boardH);
                        x2 = rn.nextInt(base1.boardW);
                        y2 = rn.nextInt(base1.boardH);
                    } while (x1 == x2 && y1 == y2);
                    Game.BlockType t = base1.data[x1][y1];
                    base1.data[x1][y1] = base1.data[x2][y2];
                    base1.data[x2][y2] = t;
                }

                // One random cell is overwritten with a random non-Blank type; the redraw loop
                // rejects Blank, so this can replace an existing piece as well as fill a gap.
                for (int k0 = 0; k0 < 1; k0++) {
                    int x = rn.nextInt(base1.boardW);
                    int y = rn.nextInt(base1.boardH);
                    Game.BlockType[] bb = Game.BlockType.values();
                    do {
                        base1.data[x][y] = bb[rn.nextInt(bb.length)];
                    } while (base1.data[x][y] == Game.BlockType.Blank);
                }

                // Fills one Blank cell. As above, if 1000 draws find no Blank cell, the whole
                // search stops early.
                for (int k0 = 0; k0 < 1; k0++) {
                    int x, y;
                    int attempts = 1000;
                    do {
                        if (attempts==0)
                            break outer;
                        attempts--;
                        x = rn.nextInt(base1.boardW);
                        y = rn.nextInt(base1.boardH);
                    } while (base1.data[x][y] != Game.BlockType.Blank);
                    Game.BlockType[] bb = Game.BlockType.values();
                    do {
                        base1.data[x][y] = bb[rn.nextInt(bb.length)];
                    } while (base1.data[x][y] == Game.BlockType.Blank);
                }

                long time = System.currentTimeMillis();
                System.out.printf("New iteration: %d\n", attempt);
                Solver s = new Solver(base1);
                s.setMaxMoves(300000);
                LinkedList<Solver.Move> moves = s.solve();

                System.out.printf("Iteration done in %d ms\n", System.currentTimeMillis() - time);

                System.out.printf("Found game with score: %d\n", bestSoFarPoints);

                // Acceptance rule: a longer solution always wins and an equal one wins half the
                // time, which lets the search drift across equal scores. E.g. best 12: candidate
                // 13 is kept, 12 is kept on a true nextBoolean, 11 or unsolved is dropped.
                if (moves != null) {
                    if (moves.size() > bestSoFarPoints) {
                        bestSoFarPoints = moves.size();
                        // bestSoFar takes the mutated object itself; the copy made at the end of
                        // the round keeps the next round's mutations from altering it.
                        bestSoFar = base1;
                        System.out.printf("Best so far: %d\n", bestSoFarPoints);
                    } else if (moves.size() == bestSoFarPoints) {
                        if (rn.nextBoolean()) {
                            bestSoFarPoints = moves.size();
                            bestSoFar = base1;
                            System.out.printf("Best so far: %d\n", bestSoFarPoints);
                        }
                    }
                }
                Runtime.getRuntime().gc();
                Thread.sleep(300);
                // Each round restarts from a copy of the best board, so a rejected mutation is
                // thrown away.
                base1 = new Game(bestSoFar);
            }
            // cleanup can still change the board after it was scored, so checkGame solves it
            // again, and the move count written to the file comes from that second solve.
            base1 = bestSoFar;
            if (base1 != null) {
                cleanup(base1, 7, 9);
                checkGame(pw, base1, 300000);
            }
            return base1;
        }
    }


    /**
     * Copies base, fills it randomly, settles and cleans it, and returns it only if checkGame
     * finds a solution; the caller passes a null pw, so failed and base boards reach only the
     * console.
     */
    private static Game tryGenerateLevel(Game base, PrintWriter pw, int maxMoves, int type) throws InterruptedException {
        System.out.printf("Generating level freeMemory=%d\n",Runtime.getRuntime().freeMemory());
        Game g = new Game(base);
        addEntropy(g,type);
        while (g.update(null)) ;
        cleanup(g,7,9);
        return checkGame(pw,g,maxMoves)?g:null;
    }

    /**
     * Rewrites the board by local rules until no rule applies, then forces the start cell (xstart,
     * ystart) to Blank and settles the board again.
     */
    private static void cleanup(Game g,int xstart, int ystart) {
        while (g.update(null)) ;
        for (int i = 0; i < g.boardW; ++i) {
            // In the first row (y = 0) upward-acting types become Blockers, and in the last row
            // downward-acting types do.
            if (g.data[i][0] == Game.BlockType.PushUp || g.data[i][0] == Game.BlockType.ZapUp || g.data[i][0] == Game.BlockType.UpDown)
                g.data[i][0] = Game.BlockType.Blocker;
            if (g.data[i][g.boardH - 1] == Game.BlockType.PushDown || g.data[i][g.boardH - 1] == Game.BlockType.ZapDown || g.data[i][g.boardH - 1] == Game.BlockType.UpDown)
                g.data[i][g.boardH - 1] = Game.BlockType.Blocker;
        }
        // notMovableForZap is notMovable plus FullSelector, so zap cells are also frozen next to a
        // FullSelector.
        HashSet<Game.BlockType> notMovableForZap = new HashSet<Game.BlockType>();
        for (Game.BlockType t : new Game.BlockType[]{
                Game.BlockType.ZapLeft,
                Game.BlockType.ZapDown,
                Game.BlockType.ZapRight,
                Game.BlockType.ZapUp,
                Game.BlockType.Blocker,
                Game.BlockType.FullSelector,
        })
            notMovableForZap.add(t);
        HashSet<Game.BlockType> notMovable = new HashSet<Game.BlockType>();
        for (Game.BlockType t : new Game.BlockType[]{
                Game.BlockType.ZapLeft,
                Game.BlockType.ZapDown,
                Game.BlockType.ZapRight,
                Game.BlockType.ZapUp,
                Game.BlockType.Blocker,
        })
            notMovable.add(t);

        // A cell from horizontalTypes1 with a different cell from horizontalTypes2 directly at x+1
        // turns both into Blockers; the vertical sets do the same with the cell at y+1.
        HashSet<Game.BlockType> horizontalTypes1 = new HashSet<Game.BlockType>();
        for (Game.BlockType t : new Game.BlockType[]{
                Game.BlockType.LeftRight,
                Game.BlockType.PushRight,
                Game.BlockType.Blocker,
                Game.BlockType.ZapRight,
        })
            horizontalTypes1.add(t);

        HashSet<Game.BlockType> horizontalTypes2 = new HashSet<Game.BlockType>();
        for (Game.BlockType t : new Game.BlockType[]{
                Game.BlockType.LeftRight,
                Game.BlockType.PushLeft,
                Game.BlockType.Blocker,
                Game.BlockType.ZapLeft,
        })
            horizontalTypes2.add(t);


        HashSet<Game.BlockType> verticalTypes1 = new HashSet<Game.BlockType>();
        for (Game.BlockType t : new Game.BlockType[]{
                Game.BlockType.UpDown,
                Game.BlockType.PushDown,
                Game.BlockType.Blocker,
                Game.BlockType.ZapDown,
        })
            verticalTypes1.add(t);

        HashSet<Game.BlockType> verticalTypes2 = new HashSet<Game.BlockType>();
        for (Game.BlockType t : new Game.BlockType[]{
                Game.BlockType.UpDown,
                Game.BlockType.PushUp,
                Game.BlockType.Blocker,
                Game.BlockType.ZapUp,
        })
            verticalTypes2.add(t);

        boolean change;
        // Each rule only ever turns a non-Blocker cell into a Blocker, and new Blockers can
        // trigger rules for neighbours already passed, so sweeps repeat until a full pass changes
        // nothing. The Blocker count only grows, so this ends within W*H passes.
        do {
            change = false;
            for (int i = 0; i < g.boardW - 1; ++i) {
                for (int j = 0; j < g.boardH; ++j) {
                    // E.g. PushRight at (3,5) with ZapUp at (4,5) becomes a Blocker.
                    if (g.data[i][j] == Game.BlockType.PushRight && notMovable.contains(g.data[i + 1][j])) {
                        g.data[i][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i + 1][j] == Game.BlockType.PushLeft && notMovable.contains(g.data[i][j])) {
                        g.data[i + 1][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    // E.g. PushRight at x=2 beside PushLeft at x=3 makes both Blockers; LeftRight
                    // beside LeftRight is left alone because the two are equal.
                    if (horizontalTypes1.contains(g.data[i][j]) && horizontalTypes2.contains(g.data[i + 1][j])) {
                        if (g.data[i][j] != g.data[i + 1][j]) {
                            g.data[i][j] = g.data[i + 1][j] = Game.BlockType.Blocker;
                            change = true;
                        }
                    }

                    if (g.data[i][j] == Game.BlockType.ZapLeft && notMovableForZap.contains(g.data[i + 1][j])) {
                        g.data[i][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i][j] == Game.BlockType.ZapRight && notMovableForZap.contains(g.data[i + 1][j])) {
                        g.data[i][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i + 1][j] == Game.BlockType.ZapLeft && notMovableForZap.contains(g.data[i][j])) {
                        g.data[i + 1][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i + 1][j] == Game.BlockType.ZapRight && notMovableForZap.contains(g.data[i][j])) {
                        g.data[i + 1][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                }
            }
            for (int i = 0; i < g.boardW; ++i) {
                for (int j = 0; j < g.boardH - 1; ++j) {
                    if (g.data[i][j] == Game.BlockType.PushDown && notMovable.contains(g.data[i][j + 1])) {
                        g.data[i][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i][j + 1] == Game.BlockType.PushUp && notMovable.contains(g.data[i][j])) {
                        g.data[i][j + 1] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (verticalTypes1.contains(g.data[i][j]) && verticalTypes2.contains(g.data[i][j + 1])) {
                        if (g.data[i][j] != g.data[i][j + 1]) {
                            g.data[i][j] = g.data[i][j + 1] = Game.BlockType.Blocker;
                            change = true;
                        }
                    }
                    if (g.data[i][j] == Game.BlockType.ZapDown && notMovableForZap.contains(g.data[i][j + 1])) {
                        g.data[i][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i][j] == Game.BlockType.ZapUp && notMovableForZap.contains(g.data[i][j + 1])) {
                        g.data[i][j] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i][j + 1] == Game.BlockType.ZapDown && notMovableForZap.contains(g.data[i][j])) {
                        g.data[i][j + 1] = Game.BlockType.Blocker;
                        change = true;
                    }
                    if (g.data[i][j + 1] == Game.BlockType.ZapUp && notMovableForZap.contains(g.data[i][j])) {
                        g.data[i][j + 1] = Game.BlockType.Blocker;
                        change = true;
                    }
                }
            }

        } while (change);


        // The same edge rule for columns: leftward types in column 0 and rightward types in the
        // last column become Blockers.
        for (int j = 0; j < g.boardH; ++j) {
            if (g.data[0][j] == Game.BlockType.PushLeft || g.data[0][j] == Game.BlockType.ZapLeft || g.data[0][j] == Game.BlockType.LeftRight)
                g.data[0][j] = Game.BlockType.Blocker;
            if (g.data[g.boardW - 1][j] == Game.BlockType.PushRight || g.data[g.boardW - 1][j] == Game.BlockType.ZapRight || g.data[g.boardW - 1][j] == Game.BlockType.LeftRight)
                g.data[g.boardW - 1][j] = Game.BlockType.Blocker;
        }
        // The start cell is cleared after all rewrites so no rule can refill it; the callers pass
        // (7,9), so boards must be at least 8 wide and 10 tall.
        g.data[xstart][ystart]= Game.BlockType.Blank;
        while (g.update(null)) ;
    }

    /**
     * Picks a fill recipe from gen. E.g. gen 1 gives 80 to 104 cells of AllMove/LeftRight/UpDown;
     * gen 4 gives 90 to 99 cells of any type; gen 0 gives 45 to 54 of those three types plus 45 to
     * 54 of any type.
     */
    private static void addEntropy(Game g,int gen) {
        Random rn=new Random();
        if (gen%10==1) {
            addElementsOfType(g,rn.nextInt(25)+80,rn, new Game.BlockType[]{
                    Game.BlockType.AllMove,
                    Game.BlockType.LeftRight,
                    Game.BlockType.UpDown
            });
        } else
        if (gen%20==1) {
            addElementsOfType(g,rn.nextInt(10)+45,rn, new Game.BlockType[]{
                    Game.BlockType.AllMove,
                    Game.BlockType.LeftRight,
                    Game.BlockType.UpDown
            });
            addElementsOfType(g,rn.nextInt(10)+45,rn, new Game.BlockType[]{
                    Game.BlockType.ZapDown,
                    Game.BlockType.ZapUp,
                    Game.BlockType.ZapLeft,
                    Game.BlockType.ZapRight,
            });
        } else
        if (gen%3==1) {
            // values() includes Blank, so some placements from this list leave their cell Blank.
            addElementsOfType(g,rn.nextInt(10)+90,rn, Game.BlockType.values());
        } else {
            addElementsOfType(g,rn.nextInt(10)+45,rn, new Game.BlockType[]{
                    Game.BlockType.AllMove,
                    Game.BlockType.LeftRight,
                    Game.BlockType.UpDown
            });
            addElementsOfType(g,rn.nextInt(10)+45,rn, Game.BlockType.values());
        }
    }

    /**
     * Places cnt random types from bb, each on a randomly drawn cell; draws repeat until they hit
     * a Blank cell, so the board needs a Blank cell for every remaining placement.
     */
    private static void addElementsOfType(Game g,int cnt,Random rn,Game.BlockType[] bb) {
            while (cnt-->0) {
                int x,y;
                do {
                    x = rn.nextInt(g.boardW);
                    y = rn.nextInt(g.boardH);
                } while (g.data[x][y] != Game.BlockType.Blank);
                g.data[x][y]=bb[rn.nextInt(bb.length)];
            }
    }


    /**
     * Runs 10000 generation rounds and appends each final level to the file named by args[0].
     */
    public static void main(String[] args) throws Exception {
        String level = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
        Game base = new Game(Level.levelFromDescription(level,15,10,7,9,7,-1));
        // The stream opens in append mode and the writer auto-flushes on println, so each finished
        // level is on disk before the next round starts.
        PrintWriter pw = new PrintWriter(new FileOutputStream(new File(args[0]), true),true);
        for (int i=0;i<10000;++i) {
            // baseLevel stays null, so every round generates a fresh base board instead of reusing
            // a stored one.
            Level baseLevel = null;
            try {
                tryGenerateGenetic(base, pw, baseLevel);
                Runtime.getRuntime().gc();
                Thread.sleep(3000);
                Runtime.getRuntime().gc();

            } catch (OutOfMemoryError e) {
                System.out.println("OOM");
                Runtime.getRuntime().gc();
            }

        }
    }
}
