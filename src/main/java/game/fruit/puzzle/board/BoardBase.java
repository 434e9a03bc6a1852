package game.fruit.puzzle.board;

import android.content.Context;
import game.fruit.puzzle.Tile;
import game.fruit.puzzle.core.GameState;

/**
 * A piece: a 4x4 grid of cells, cells[row][column], placed with its top left cell at row, column
 * of the game grid.
 */
public class BoardBase {
    public Tile[][] cells = new Tile[4][4];
    public int row;
    public int column;
    /** Quarter turns left since the first layout. */
    public int turn;

    public BoardBase(Context context) {
    }

    public void resetLayout(Context context) {
        cells = new Tile[4][4];
    }

    /**
     * First turn, at the top centre of the game grid: the piece's top row of tiles on its first row.
     */
    public void applyLayout() {
        turn = 0;
        column = (GameState.COLUMNS - 4) / 2;
        for (int r = 3; r >= 0; r--) {
            for (Tile tile : cells[r]) {
                if (tile != null) {
                    row = -r;
                }
            }
        }
    }

    /** The cells a quarter turn left (anticlockwise), leaving the piece as it is. */
    public Tile[][] turnedLeft() {
        Tile[][] turned = new Tile[4][4];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                turned[r][c] = cells[c][3 - r];
            }
        }
        return turned;
    }

    public void turnLeft() {
        cells = turnedLeft();
        turn = (turn + 1) % 4;
    }
}
