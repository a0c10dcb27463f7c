// Stand-in for the shrunk name of pinyin4j's HanyuPinyinToneType: a tone number, b no tone,
// c tone mark.
package d.a.a.a;

public enum c_2 {
    a, b, c
}
