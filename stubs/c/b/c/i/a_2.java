// Stand-in for the shrunk name of the plain library-version entry.
package c.b.c.i;

public class a_2 extends e_2 {
    public final String name;
    public final String version;

    public a_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String a() {
        return name;
    }

    @Override
    public String b() {
        return version;
    }
}
