// Stand-in for the shrunk name of pinyin4j's HanyuPinyinOutputFormat: a v-char type, b case
// type, c tone type, with pinyin4j's defaults.
package d.a.a.a;

public class b_2 {
    public d_2 a = d_2.a;
    public a_2 b = a_2.b;
    public c_2 c = c_2.a;
}
