// Stand-in for the shrunk name of appcompat's tint-aware TypedArray wrapper: field b_4 is the
// wrapped array, a(index) its colour list.
package b.b.f;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public class xa {
    public final TypedArray b_4;

    public xa(TypedArray array) {
        b_4 = array;
    }

    public ColorStateList a(int index) {
        return b_4.getColorStateList(index);
    }
}
