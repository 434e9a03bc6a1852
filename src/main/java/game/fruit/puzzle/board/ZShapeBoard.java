/*
 * Builds a board on which one Tile object fills a Z-shaped group of four cells, two pairs offset
 * by one, and puts that same tile back whenever the layout is reset.
 */
package game.fruit.puzzle.board;

import android.content.Context;
import game.fruit.puzzle.Tile;

	/*
	 *  _ _ _
	 * | S S _ |
	 * X _ S S
	 * X X X X
	 */
public class ZShapeBoard extends BoardBase {
	
	private Tile tile;
	
    public ZShapeBoard(Context context) {
        super(context);
        
        tile = new Tile(4, context);
        
        cells[1][0] = tile;
        cells[1][1] = tile;
        cells[2][1] = tile;
        cells[2][2] = tile;
        
        
        applyLayout();
    }

    @Override
    public void resetLayout(Context context) {
        super.resetLayout(context);
        
        // Reuses the constructor's tile, so each reset restores the same instance in the same four
        // cells after the base reset runs.
        cells[1][0] = tile;
        cells[1][1] = tile;
        cells[2][1] = tile;
        cells[2][2] = tile;
        
        applyLayout();
    }

}
