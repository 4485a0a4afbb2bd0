/*
 * Runs a sliding-block puzzle on a grid of lettered cell types with one player position. A move by
 * the player goes through move(), which may jump over a zap cell or push a chain of blocks through
 * the recursive cascade(). Each player move is meant to be followed by update(), which keeps
 * stepping the self-propelled push blocks until nothing more can move. Board, position and win
 * flag are shared mutable state. Both phases may record each displaced piece in a Move map keyed
 * by its destination cell.
 */
package com.prirario.cyberbox.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

public class Game {
    enum BlockType {
        Blank('A'), UpDown('B'), LeftRight('C'), AllMove('D'), Blocker('E'),
        PushUp('F'),PushDown('G'), PushLeft('H'), PushRight('I'),
        ZapUp('J'), ZapDown('K'), ZapLeft('L'), ZapRight('M'),
        BlankSelector('N'), FullSelector('O');

        /**
         * Linear scan over the constants; returns null when no constant carries the character.
         */
        public static BlockType getByValue(char val)
        {
            for(BlockType currentBlockType : BlockType.values())
            {
                if(currentBlockType.val == val)
                {
                    return currentBlockType;
                }
            }
            return null;
        }

        char val;

        BlockType(char v)
        {
            val = v;
        }
    }

    int x, y;
    int boardW = 15;
    int boardH = 10;
    BlockType[][] data;
    Level level;
    private boolean won;


    public Game(Level lev) {
        this.level = lev;

        // The level string is read column-major: character i goes to column i / boardH, row
        // i % boardH.
        String initialLevel = lev.getInitialStatus();
        this.boardW = lev.getW();
        this.boardH = lev.getH();
        this.data = new BlockType[boardW][boardH];
        this.x = lev.getxStart();
        this.y = lev.getyStart();

        for (int i = 0; i < initialLevel.length(); i++) {
            data[i / boardH][i % boardH] = BlockType.getByValue(initialLevel.charAt(i));
        }
    }

    public Game(Game old) {
        this.boardW = old.boardW;
        this.boardH = old.boardH;
        this.data = new BlockType[boardW][boardH];
        for (int i = 0; i < boardW; i++) {
            System.arraycopy(old.data[i], 0, data[i], 0, boardH);
        }
        this.x = old.x;
        this.y = old.y;
        this.won = old.won;
        this.level = old.level;
    }

    /**
     * The field initializers run before this body, so the grid is sized from the default 15 by 10.
     * Position stays 0,0 and level stays null.
     */
    public Game(String data) {
        this.data = new BlockType[boardW][boardH];
        for (int i = 0; i < data.length(); i++) {
            this.data[i / boardH][i % boardH] = BlockType.getByValue(data.charAt(i));
        }
        won = false;
    }

    public BlockType[][] getData() {
        return data;
    }

    /**
     * Reallocates the grid only when the dimensions differ; otherwise it copies into the existing
     * column arrays.
     */
    public void setFrom(Game old) {
        if(old.boardH!= boardH || old.boardW!= boardW)
        {
            this.boardW = old.boardW;
            this.boardH = old.boardH;
            this.data = new BlockType[boardW][boardH];
        }
        for (int i = 0; i < boardW; i++) {
            System.arraycopy(old.data[i], 0, data[i], 0, boardH);
        }
        this.x = old.x;
        this.y = old.y;
        this.won = old.won;
        this.level = old.level;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isWon() {
        return won;
    }

    /**
     * A cell is free when it lies on the board, is not the player's cell, and is Blank. It is also
     * free when it is a BlankSelector and the selector flag is set, which only the player-move
     * path passes.
     */
    private boolean isEmpty(boolean check_for_selector, int x, int y) {
        return x < boardW && x >= 0 && y < boardH && y >= 0 &&

                !(x == this.x && y == this.y) && (
                data[x][y] == BlockType.Blank ||
                        (check_for_selector && data[x][y] == BlockType.BlankSelector));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return compare((Game) o);
    }

    /**
     * Compares size, position and every cell. The won flag and the level are left out, matching
     * hashCode.
     */
    protected boolean compare(Game game) {
        if (boardW == game.boardW && boardH == game.boardH && x == game.x && y == game.y) {
            for (int i = 0; i < boardW; i++) {
                for (int j = 0; j < boardH; j++) {
                    if (data[i][j] != game.data[i][j]) return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = boardW;
        result = 31 * result + boardH;
        for (BlockType[] d1 : data) {
            for (BlockType d2 : d1) {
                result = 31 * result + d2.val;
            }
        }
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }

    /**
     * Tries to move the piece at i,j one step by dx,dy, first recursively pushing whatever lies
     * ahead. The flag is true only for the cell the player walks into. Push blocks and selectors
     * then refuse to move, though a pushed block can still shove them. Zap and Blocker cells never
     * cascade.
     */
    private boolean cascade(boolean check_for_selector, HashMap<Move, Move> moves, int i, int j, int dx, int dy, HashSet<Point> blockedMoves) {
        if (i >= boardW || i < 0 || j >= boardH || j < 0) return false;
        boolean cascade = false;
        switch (data[i][j]) {
            case AllMove:
                cascade = true;
                break;
            case LeftRight:
                if (dx != 0) cascade = true;
                break;
            case UpDown:
                if (dy != 0) cascade = true;
                break;
            case PushUp:
                if (!check_for_selector && dy < 0) cascade = true;
                break;
            case PushDown:
                if (!check_for_selector && dy > 0) cascade = true;
                break;
            case PushLeft:
                if (!check_for_selector && dx < 0) cascade = true;
                break;
            case PushRight:
                if (!check_for_selector && dx > 0) cascade = true;
                break;
            case FullSelector:
                if (!check_for_selector && !(i == x && j == y)) cascade = true;
                break;
            case BlankSelector:
                if (!check_for_selector && !(i == x && j == y)) cascade = true;
                break;
        }
        // A destination already moved into or out of during this step stops the chain, so no cell
        // changes twice.
        if (blockedMoves.contains(new Point(i + dx, j + dy)))
            return false;

        if (cascade) {
            // push whatever is in front first, then move into the freed cell
            cascade(false, moves, i + dx, j + dy, dx, dy, blockedMoves);
            if (isEmpty(false, i + dx, j + dy)) {
                data[i + dx][j + dy] = data[i][j];
                data[i][j] = BlockType.Blank;
                if (moves != null) {
                    Move move = new Move(i + dx, j + dy, dx, dy);
                    moves.put(move, move);
                }

                blockedMoves.add(new Point(i, j));
                blockedMoves.add(new Point(i + dx, j + dy));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the player moved or reached the exit, and false when blocked or off the
     * board.
     */
    public boolean move(HashMap<Move, Move> moves, int dx, int dy) {
        boolean moveMade = true;
        int nx = x + dx;
        int ny = y + dy;
        // The exit is tested before the bounds check, so it may lie outside the grid. Reaching it
        // sets won but leaves x,y unchanged.
        if (nx == level.getxEnd() && ny == level.getyEnd()) {
            won = true;
        } else if (nx < boardW && nx >= 0 && ny < boardH && ny >= 0) {
            switch (data[nx][ny]) {
                case ZapUp:
                    // Entering a zap cell in its own direction with a free cell beyond moves the
                    // player two cells. This path records no Move.
                    if (dy < 0 && ny > 0 && isEmpty(true, nx, ny - 1)) {
                        y = ny - 1;
                        return true;
                    }
                    break;
                case ZapDown:
                    if (dy > 0 && ny < boardH - 1 && isEmpty(true, nx, ny + 1)) {
                        y = ny + 1;
                        return true;
                    }
                    break;
                case ZapLeft:
                    if (dx < 0 && nx > 0 && isEmpty(true, nx - 1, ny)) {
                        x = nx - 1;
                        return true;
                    }
                    break;
                case ZapRight:
                    if (dx > 0 && nx < boardW - 1 && isEmpty(true, nx + 1, ny)) {
                        x = nx + 1;
                        return true;
                    }
            }
            // The target cell is seeded as already used before the push starts.
            HashSet<Point> blockedMoves = new HashSet<Point>();
            blockedMoves.add(new Point(nx, ny));
            cascade(true, moves, nx, ny, dx, dy, blockedMoves);
            // The player only advances if the push emptied the target; otherwise position and
            // board keep whatever the partial cascade did.
            if (isEmpty(true, nx, ny)) {
                if (moves != null) {
                    Move move = new Move(nx, ny, dx, dy);
                    moves.put(move, move);
                }
                x = nx;
                y = ny;
            } else {
                moveMade = false;
            }
        } else {
            moveMade = false;
        }
        return moveMade;
    }

    /**
     * One blocked set is shared across all steps. Each successful step adds its source cell, which
     * can then never move again in this call. The cells are finite, so the loop always ends.
     */
    public boolean update(HashMap<Move, Move> moves) {
        boolean changedAnything = false;
        HashSet<Point> blockedMoves = new HashSet<Point>();
        while (update(moves, blockedMoves)) {
            changedAnything = true;
        }
        return changedAnything;
    }

    /**
     * Scans the grid column by column and moves only the first push block whose own cell and
     * destination are both unused. It returns right after that move, so the next call rescans from
     * the start.
     */
    public boolean update(HashMap<Move, Move> moves, HashSet<Point> blockedMoves) {
        boolean changedAnything = false;
        for (int i = 0; i < boardW; i++) {
            for (int j = 0; j < boardH; j++) {
                int dx = 0, dy = 0;
                switch (data[i][j]) {
                    case PushUp:
                        dy = -1;
                        break;
                    case PushDown:
                        dy = 1;
                        break;
                    case PushLeft:
                        dx = -1;
                        break;
                    case PushRight:
                        dx = 1;
                        break;
                }

                // Example: PushRight at 0,0 moves to 1,0 and both cells are marked. On the next
                // scan it sits on a marked cell and stays, so each push block advances at most one
                // cell per update(moves).
                if ((dx != 0 || dy != 0) && !blockedMoves.contains(new Point(i + dx, j + dy)) && !blockedMoves.contains(new Point(i, j))) {
                    // An out-of-board destination makes cascade return false and isEmpty fail, so
                    // edge blocks simply stay.
                    cascade(false, moves, i + dx, j + dy, dx, dy, blockedMoves);
                    if (isEmpty(false, i + dx, j + dy)) {
                        data[i + dx][j + dy] = data[i][j];
                        data[i][j] = BlockType.Blank;
                        if (moves != null) {
                            Move move = new Move(i + dx, j + dy, dx, dy);
                            moves.put(move, move);
                        }
                        blockedMoves.add(new Point(i, j));
                        blockedMoves.add(new Point(i + dx, j + dy));
                        return true;
                    }
                }
            }
        }
        return changedAnything;
    }

    /**
     * Prints rows top to bottom, showing the player as o, Blank as a space, and any other cell as
     * its letter.
     */
    public void dump() {
        System.out.println("--------------------------------");
        for (int j = 0; j < boardH; j++) {
            for (int i = 0; i < boardW; i++) {
                if (j == y && i == x) {
                    System.out.print("o");
                } else if(data[i][j] == BlockType.Blank) {
                    System.out.print(" ");
                } else {
                    System.out.print(data[i][j].val);
                }
            }
            System.out.println();
        }
    }

    public static void main(String args[]) throws Exception {
        String exInput = "AAGAAAAAAAAAAAAAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHA";
        // Builds a 15 by 10 board from the first 150 characters.
        Game t = new Game(Level.levelFromDescription(exInput.substring(0, 150), 15, 10, 0, 0, 7, -1));
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        HashMap<Move, Move> moves = new HashMap<Move, Move>();
        // Console loop: settle all push blocks, then draw and read one command. 1 moves up, 2
        // down, 3 left and 4 right; c or end of input quits. The move map is never cleared between
        // turns.
        for (; ; ) {
            if (!t.update(moves)) {
                t.dump();
                String s = br.readLine();
                if (s == null) return;
                if (s.equals("1")) t.move(moves,0, -1);
                if (s.equals("2")) t.move(moves,0, 1);
                if (s.equals("3")) t.move(moves,-1, 0);
                if (s.equals("4")) t.move(moves,1, 0);
                if (s.equals("c")) return;
            }
        }
    }

    /**
     * Records a piece's destination cell and the step that brought it there.
     */
    public static class Move {
        int x, y;
        int deltaX, deltaY;

        public Move(int x, int y, int deltaX, int deltaY) {
            this.x = x;
            this.y = y;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (this == o) result = true;
            else if (o == null || getClass() != o.getClass()) result = false;
            else {
                Move move = (Move) o;
                if (x != move.x) result = false;
                else if (y != move.y) result = false;
                else result = true;
            }

            return result;
        }

        @Override
        public int hashCode() {
            int result = x;
            result = 31 * result + y;
            return result;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getDeltaX() {
            return deltaX;
        }

        public int getDeltaY() {
            return deltaY;
        }
    }
}
