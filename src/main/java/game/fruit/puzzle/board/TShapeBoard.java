/*
 * Builds a board on which one Tile object fills a T-shaped group of four cells, three in a line
 * plus the one beside the middle, and puts that same tile back whenever the layout is reset.
 */
package game.fruit.puzzle.board;

import android.content.Context;
import game.fruit.puzzle.Tile;

public class TShapeBoard extends BoardBase {
	/*
	 *  _ _ _
	 * | S S S |
	 * X _ S _
	 * X X X X
	 */
	
	private Tile tile;
    public TShapeBoard(Context context) {
        super(context);
        
        tile = new Tile(6, context);
        
        cells[1][0] = tile;
        cells[1][1] = tile;
        cells[1][2] = tile;
        cells[2][1] = tile;
        
        applyLayout();
    }

    @Override
    public void resetLayout(Context context) {
        super.resetLayout(context);
        
        // Refills the constructor's four cells with the kept tile after the base reset, then
        // applies the layout last.
        cells[1][0] = tile;
        cells[1][1] = tile;
        cells[1][2] = tile;
        cells[2][1] = tile;
        
        applyLayout();
    }

}
