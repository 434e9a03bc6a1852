/*
 * Holds a 20x10 grid of tiles, the falling 4x4 piece taken from two reused shapes, and the score,
 * lines, level and speed. The loop thread calls update() and draw() each frame, while the UI
 * thread calls hold(), rotate() and hardDrop(). All of these are synchronized on the state, so a
 * move cannot interleave with a frame. Every move is tested with fits(). A piece that cannot fall
 * goes into the grid through lockPiece(), which clears full rows, scores through the host and ends
 * the game when the next piece has no room. setHost is needed before any piece locks.
 */
package game.fruit.puzzle.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Random;

import game.fruit.puzzle.GameSettings;
import game.fruit.puzzle.R;
import game.fruit.puzzle.Tile;
import game.fruit.puzzle.activities.GameActivity;
import game.fruit.puzzle.board.BoardBase;
import game.fruit.puzzle.board.TShapeBoard;
import game.fruit.puzzle.board.ZShapeBoard;

/**
 * The grid, the falling piece and the score. The game loop steps it on its own thread while the
 * controls move the piece on the UI thread, so both are synchronized.
 */
public class GameState {
    public static final int COLUMNS = 10;
    public static final int ROWS = 20;
    /** Frames between the moves of a held left or right. */
    static final int REPEAT_FRAMES = 5;

    /**
     * Indexed grid[row][column], with row 0 at the top; null is an empty cell.
     */
    final Tile[][] grid = new Tile[ROWS][COLUMNS];
    private final Context context;
    /**
     * Each shape object is made once, and newPiece hands the same instance out again.
     */
    private final BoardBase[] shapes;
    private final Random random = new Random();
    private GameActivity host;
    BoardBase piece;
    /**
     * The index into shapes, kept so that save() can record which shape is falling.
     */
    private int shape;
    private long score;
    private int level = 1;
    /**
     * Kept equal to level + lines / 10; it sets the fall pace and multiplies the points for
     * cleared rows.
     */
    private int speed = 1;
    int lines;
    private volatile boolean running;
    private boolean ended;
    private String name;
    private float soundVolume;
    /**
     * Counts update() calls since the last fall, not time.
     */
    private int frames;
    /**
     * Holds -1, 0 or 1: the held direction, with 0 for none.
     */
    private int held;
    private int heldFrames;

    private GameState(Context context) {
        // Not the activity, which a retained state outlives.
        this.context = context.getApplicationContext();
        shapes = new BoardBase[] {new TShapeBoard(this.context), new ZShapeBoard(this.context)};
    }

    public static GameState createNew(GameActivity host) {
        GameState state = new GameState(host);
        state.newPiece(state.random.nextInt(state.shapes.length));
        return state;
    }

    /** The game that save() left. */
    public static GameState restore(Context context) {
        SharedPreferences saved = GameSettings.preferences(context);
        GameState state = new GameState(context);
        // One character per cell, row by row, as save() writes them. A missing grid reads as empty
        // and leaves every cell null.
        String grid = saved.getString("grid", "");
        for (int i = 0; i < grid.length(); i++) {
            if (grid.charAt(i) != '.') {
                // Undoes the row-major order: i = 23 gives row 2, column 3.
                state.grid[i / COLUMNS][i % COLUMNS] = new Tile(grid.charAt(i) - '0', context);
            }
        }
        state.newPiece(saved.getInt("shape", 0));
        // Only the turn count is stored, so the turns are replayed on the fresh piece to rebuild
        // its cells.
        for (int turn = saved.getInt("turn", 0); turn > 0; turn--) {
            state.piece.turnLeft();
        }
        // Set after the turns and falling back to the layout's position when the key is absent.
        state.piece.row = saved.getInt("row", state.piece.row);
        state.piece.column = saved.getInt("column", state.piece.column);
        state.score = saved.getLong("score", 0);
        state.lines = saved.getInt("lines", 0);
        // Runs through setLevel after lines is read, so that speed comes out as level + lines /
        // 10.
        state.setLevel(saved.getInt("level", 1));
        state.ended = saved.getBoolean("ended", false);
        state.soundVolume = saved.getFloat("saved_volume", 1);
        return state;
    }

    public synchronized void save() {
        StringBuilder cells = new StringBuilder();
        for (Tile[] row : grid) {
            for (Tile tile : row) {
                // Writes '.' for an empty cell, otherwise '0' plus the kind, which restore()
                // reverses by subtracting '0'.
                cells.append(tile == null ? '.' : (char) ('0' + tile.kind));
            }
        }
        GameSettings.preferences(context).edit().putString("grid", cells.toString())
                .putInt("shape", shape).putInt("turn", piece.turn).putInt("row", piece.row)
                .putInt("column", piece.column).putLong("score", score).putInt("level", level)
                .putInt("lines", lines).putBoolean("ended", ended)
                .putFloat("saved_volume", soundVolume).apply();
    }

    /** One frame of the game loop: a held move repeats, and the piece falls at the speed's pace. */
    public synchronized void update() {
        // Nothing moves while stopped or once ended, though the loop keeps drawing.
        if (!running || ended) {
            return;
        }
        // hold() zeroes heldFrames, so with REPEAT_FRAMES at 5 the held move repeats on the 5th,
        // 10th and later frames after the press.
        if (held != 0 && ++heldFrames % REPEAT_FRAMES == 0) {
            move(held, 0);
        }
        // The piece falls every max(1, 30 - 3 * speed) frames: every 27 frames at speed 1, every
        // 24 at speed 2, and every frame from speed 10 on.
        if (++frames >= Math.max(1, 30 - 3 * speed)) {
            frames = 0;
            if (!move(0, 1)) {
                lockPiece();
            }
        }
    }

    /** Moves the piece at once, then keeps moving it each few frames while held; 0 lets go. */
    public synchronized void hold(int direction) {
        // Resetting the count makes a new press wait a full REPEAT_FRAMES before its first repeat.
        held = direction;
        heldFrames = 0;
        if (direction != 0) {
            move(direction, 0);
        }
    }

    public synchronized void rotate() {
        // The turned cells are tested at the same row and column; a blocked turn leaves the piece
        // as it was, with no shift to make room.
        if (fits(piece.turnedLeft(), piece.row, piece.column)) {
            piece.turnLeft();
        }
    }

    public synchronized void hardDrop() {
        if (!ended) {
            // Falls one row at a time until the next row does not fit, then locks in the same
            // call.
            while (move(0, 1)) {
            }
            lockPiece();
        }
    }

    /**
     * Returns false and leaves the piece in place when the moved cells do not fit.
     */
    private boolean move(int columns, int rows) {
        if (!fits(piece.cells, piece.row + rows, piece.column + columns)) {
            return false;
        }
        piece.row += rows;
        piece.column += columns;
        return true;
    }

    /**
     * Only non-null cells are checked, so a piece's empty border may lie outside the grid. The
     * bounds tests come before the grid lookup, which keeps grid from being indexed out of range.
     */
    private boolean fits(Tile[][] cells, int row, int column) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (cells[r][c] != null && (row + r < 0 || row + r >= ROWS || column + c < 0
                        || column + c >= COLUMNS || grid[row + r][column + c] != null)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void newPiece(int shape) {
        this.shape = shape;
        piece = shapes[shape];
        piece.resetLayout(context);
    }

    /** Sets the piece into the grid, clears the full rows and brings in the next piece. */
    private void lockPiece() {
        // The piece's current position has passed fits(), so each tile lands inside the grid on an
        // empty cell.
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (piece.cells[r][c] != null) {
                    grid[piece.row + r][piece.column + c] = piece.cells[r][c];
                }
            }
        }
        int cleared = 0;
        // Rows are scanned top to bottom. A shift only moves rows that were already checked down,
        // so with several full rows each one is still found.
        for (int r = 0; r < ROWS; r++) {
            if (!Arrays.asList(grid[r]).contains(null)) {
                // The rows above come down one.
                System.arraycopy(grid, 0, grid, 1, r);
                // Row 0 needs a fresh array, because after the copy it would share its array with
                // row 1.
                grid[0] = new Tile[COLUMNS];
                cleared++;
            }
        }
        if (cleared > 0) {
            lines += cleared;
            // For example, at level 1 with lines going from 9 to 10, speed becomes 1 + 1 = 2.
            speed = level + lines / 10;
            // Speed is updated first because the score tracker multiplies the points by it.
            host.scoreTracker.rowsCleared(cleared);
        }
        newPiece(random.nextInt(shapes.length));
        // The next piece not fitting where it starts ends the game, and the host gets the score,
        // name and level.
        if (!fits(piece.cells, piece.row, piece.column)) {
            running = false;
            ended = true;
            host.onGameEvent(score, name, level);
        }
    }

    public synchronized void draw(Canvas canvas) {
        // Integer division picks the square size: a 100x200 canvas gives min(10, 10) = 10 pixels a
        // cell.
        float size = Math.min(canvas.getWidth() / COLUMNS, canvas.getHeight() / ROWS);
        canvas.drawColor(Color.BLACK);
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                if (grid[r][c] != null) {
                    grid[r][c].draw(canvas, c * size, r * size, size);
                }
                // pr and pc locate the cell of the piece over this grid cell. The piece is drawn
                // over the grid and hidden once the game has ended.
                int pr = r - piece.row;
                int pc = c - piece.column;
                if (!ended && pr >= 0 && pr < 4 && pc >= 0 && pc < 4 && piece.cells[pr][pc] != null) {
                    piece.cells[pr][pc].draw(canvas, c * size, r * size, size);
                }
            }
        }
    }

    /**
     * Not synchronized. ScoreTracker calls it from within lockPiece, which already holds the lock.
     */
    void addScore(long points) {
        score += points;
    }

    public void setHost(GameActivity host) {
        this.host = host;
    }

    public void setLevel(int level) {
        this.level = level;
        speed = level + lines / 10;
    }

    public int getLevel() {
        return level;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** True while the game can still be played. */
    public boolean isNewGame() {
        return !ended;
    }

    public int getMusicId() {
        return R.raw.start_tune;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getScore() {
        return score;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSoundVolume(float soundVolume) {
        this.soundVolume = soundVolume;
    }
}
