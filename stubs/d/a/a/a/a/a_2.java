// Stand-in for the shrunk name of pinyin4j's BadHanyuPinyinOutputFormatCombination.
package d.a.a.a.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
