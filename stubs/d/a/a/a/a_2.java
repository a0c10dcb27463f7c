// Stand-in for the shrunk name of pinyin4j's HanyuPinyinCaseType: a upper, b lower.
package d.a.a.a;

public enum a_2 {
    a, b
}
