// Stand-in for the shrunk name of a dependency-injection component: its type, its kind d
// (0 value, 1 set member) and the factory that makes its instance.
package c.b.c.b;

public class e_2<T> {
    public final Class<T> type;
    public final int d;
    public final c_2 factory;

    public e_2(Class<T> type, int d, c_2 factory) {
        this.type = type;
        this.d = d;
        this.factory = factory;
    }

    public static <T> a_2<T> a(Class<T> type) {
        return new a_2<>(type);
    }

    public static class a_2<T> {
        public final Class<T> type;
        public int d;
        public c_2 factory;

        public a_2(Class<T> type) {
            this.type = type;
        }

        public a_2<T> a(c_2 factory) {
            this.factory = factory;
            return this;
        }

        public e_2<T> a() {
            return new e_2<>(type, d, factory);
        }
    }
}
