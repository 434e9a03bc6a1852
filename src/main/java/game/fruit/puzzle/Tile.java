package game.fruit.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One block of a piece or of the grid, a solid square in the colour of its kind.
 */
public class Tile {
    public final int kind;
    private final Paint paint = new Paint();

    public Tile(int kind, Context context) {
        this.kind = kind;
        paint.setColor(context.getResources().getIntArray(R.array.tile_colors)[kind]);
    }

    public void draw(Canvas canvas, float left, float top, float size) {
        canvas.drawRect(left, top, left + size - 1, top + size - 1, paint);
    }
}
