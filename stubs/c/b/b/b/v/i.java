// Stand-in for the shrunk name of the material shape drawable: it fills its bounds with one
// colour; its state b_4 holds o elevation, n parent elevation and b the overlay provider, and
// m() redraws it.
package c.b.b.b.v;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class i extends Drawable {
    public final a_2 b_4 = new a_2();
    public final Paint paint = new Paint();

    public i(int color) {
        paint.setColor(color);
    }

    public static class a_2 {
        public c.b.b.b.m.a_2 b;
        public float n;
        public float o;
    }

    public void m() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
