/*
 * Finds a sequence of moves that wins a game by breadth-first search over game states. solve()
 * settles the starting state, then repeatedly takes the oldest queued state and tries each of the
 * four moves on a copy of it. doMove applies a move and runs updates until the board stops
 * changing. Each copy records its parent and move, so a won state can be traced back to the start.
 * Copies that are rejected or already explored go into a pool and are reused for later expansions.
 */
package com.prirario.cyberbox.core;

import java.util.HashSet;
import java.util.LinkedList;

public class Solver {
    /**
     * When true, solve() prints its start, progress every 10000 expansions, and the solution
     * length.
     */
    public boolean verbose = false;

    private Game game;
    /**
     * Zero or negative means no limit; otherwise solve() gives up after this many expansions.
     */
    private int maxMoves;

    //NOT THREADSAFE
    private LinkedList<BackTraceableGame> freeGamesPools = new LinkedList<BackTraceableGame>();

    public Solver(Level level) {
        this.game = new Game(level);
        maxMoves = 0;
    }

    public Solver(Game game) {
        // Works on a copy, so solving never changes the caller's game.
        this.game = new Game(game);
        maxMoves = 0;
    }

    public void setMaxMoves(int maxMoves) {
        this.maxMoves = maxMoves;
    }

    enum Move {
        UP, LEFT, RIGHT, DOWN
    }

    /**
     * Turns the move into a one-step delta, where UP is negative y. If the game accepts the move,
     * updates run until update returns false, so the resulting state is settled before it is
     * compared or queued.
     */
    private boolean doMove(Move move, Game game) {
        int deltaX = 0, deltaY = 0;
        switch (move) {
            case LEFT:
                deltaX = -1;
                break;
            case RIGHT:
                deltaX = 1;
                break;
            case UP:
                deltaY = -1;
                break;
            case DOWN:
                deltaY = 1;
                break;
        }
        boolean ret = game.move(null, deltaX, deltaY);
        if (ret) {
            while (game.update(null)) {
            }
        }
        return ret;
    }

    /**
     * FIFO queue of states waiting to be expanded. States are popped from the front and appended
     * at the back, so they come out in order of depth.
     */
    private LinkedList<BackTraceableGame> games = new LinkedList<BackTraceableGame>();


    /**
     * States at this depth are checked for a win but never expanded.
     */
    final int MAX_DEPTH = 120;

    public LinkedList<Move> solve() {
        // States that have already been expanded. Lookups rely on Game.hashCode and the equals
        // override below.
        HashSet<BackTraceableGame> visited = new HashSet<BackTraceableGame>();

        if (verbose) {
            System.out.println("Start solve");
        }
        //stabilize
        while (game.update(null)) {
        }

        // The root has no parent and no move. Path reconstruction stops at it.
        BackTraceableGame start = new BackTraceableGame(game);
        start.depth = 0;
        games.add(start);

        int movesDone = 0;
        int filtered = 0;
        while (games.size() > 0) {
            BackTraceableGame next = games.pop();

            // The win test happens when a state is popped. Since depth never decreases along the
            // queue, the first won state found has the fewest moves.
            if (next.isWon()) {
                LinkedList<Move> list = new LinkedList<Move>();
                int i = 0;
                BackTraceableGame it = next;

                // Walks the parent links back to the root, prepending each move so the list runs
                // from start to win. The root's null move is skipped.
                while (it != null) {
                    if (it.move != null) {
                        list.addFirst(it.move);
                        i++;
                    }
                    it = it.parent;
                }
                if (verbose) {
                    System.out.printf("Solution length:%d after %d attempts Filtered:%d\n", i, movesDone, filtered);
                }
                return list;
            }
            if (next.depth == MAX_DEPTH) {
                continue;
            }

            movesDone++;
            // For example, with maxMoves 5 the fifth popped non-won state ends the search with
            // null before it is expanded.
            if (maxMoves > 0 && movesDone == maxMoves) {
                return null;
            }
            if (verbose) {
                if (movesDone % 10000 == 0) {
                    System.out.printf("Moves:%d, In queue:%d Filtered:%d\n", movesDone, games.size(), filtered);
                }
            }
            for (Move m : Move.values()) {
                // Takes a pooled object if one exists and overwrites its state with setFrom.
                // Otherwise it copies the parent.
                BackTraceableGame newGame = null;
                if (freeGamesPools.size() > 0) {
                    newGame = freeGamesPools.pop();
                }
                if (newGame == null) {
                    newGame = new BackTraceableGame(next);
                } else {
                    newGame.setFrom(next);
                }
                newGame.parent = next;
                newGame.depth = next.depth + 1;
                newGame.move = m;
                if (doMove(m, newGame)) {
                    // An accepted move whose result was already expanded counts as filtered and is
                    // not queued.
                    if (!visited.contains(newGame)) {
                        games.addLast(newGame);
                        newGame = null;
                    } else {
                        filtered++;
                    }
                }
                // Any copy that was not queued (rejected move or duplicate) is recycled, up to
                // 100000 pooled objects.
                if (newGame != null && freeGamesPools.size() < 100000) {
                    freeGamesPools.add(newGame);
                }


            }
            // The state is marked as expanded only after its children have been generated.
            visited.add(next);
        }

        return null;
    }

    public static void main(String[] args) {
        String s = "AEEOJEGEBALLGHGFJDOAEJEDJGODEJIJAANFFAOOEDIKFKDJFEDAMADGNEOFHOAMCHHBBJAAAONEEAAANHABAAAAHIAMLJOKCGNBAOFNCLEEKDLAMMCGHIOMNBNJABAAALGBMKADGHBHAEEDAEDHHO";
        Level l = Level.levelFromDescription(s, 15, 10, 7, 9, 7, -1);
        BackTraceableGame game = new BackTraceableGame(l);
        Solver solver = new Solver(game);
        LinkedList<Move> moves = solver.solve();
        if (moves == null) {
            System.out.println("No moves ");
        } else {
            System.out.println("moves " + moves.size());

            for (Move m : moves) {
                System.out.println(m.toString());
            }
        }
    }

    /**
     * A game state that also carries its parent state, depth and the move that produced it.
     * Equality compares only the game content through compare, so states reached by different
     * paths count as equal.
     */
    public static class BackTraceableGame extends Game {
        BackTraceableGame parent = null;
        int depth = 0;
        Solver.Move move = null;

        public BackTraceableGame(Game oldGame) {
            super(oldGame);
        }

        public BackTraceableGame(Level level) {
            super(level);
        }

        public BackTraceableGame(BackTraceableGame parent, Game oldGame) {
            super(oldGame);
            this.parent = parent;
        }

        public BackTraceableGame(String level) {
            super(level);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            boolean eq = false;
            if (this == o) {
                eq = true;
            } else {
                if (o == null || getClass() != o.getClass()) {
                    eq = false;
                } else {
                    eq = compare((Game) o);
                }
            }
            return eq;
        }
    }
}
