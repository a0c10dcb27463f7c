// Stand-in for the shrunk name of pinyin4j's HanyuPinyinVCharType: a "u:", b "v", c "ü".
package d.a.a.a;

public enum d_2 {
    a, b, c
}
