// Stand-in for the shrunk name of pinyin4j's character table: b_2.a.a(c) gives the raw readings
// of c with tone digits ("lu:4"), or null; it hands on to pinyin4j's PinyinHelper.
package d.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;

public class a_2 {
    public static class b_2 {
        public static final a_2 a = new a_2();
    }

    public String[] a(char c) {
        return PinyinHelper.toHanyuPinyinStringArray(c);
    }
}
