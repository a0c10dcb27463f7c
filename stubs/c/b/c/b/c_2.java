// Stand-in for the shrunk name of a component factory that returns a fixed value.
package c.b.c.b;

public class c_2 {
    public final Object value;

    public c_2(Object value) {
        this.value = value;
    }

    public Object a() {
        return value;
    }
}
