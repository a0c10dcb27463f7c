// Stand-in for the shrunk name of androidx's ViewCompat: k(view) is the view's elevation.
package b.h.h;

import android.view.View;

import androidx.core.view.ViewCompat;

public class u {
    public static float k(View view) {
        return ViewCompat.getElevation(view);
    }
}
