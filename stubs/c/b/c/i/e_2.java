// Stand-in for the shrunk name of a library-version entry: a() its name, b() its version.
package c.b.c.i;

public abstract class e_2 {
    public abstract String a();

    public abstract String b();
}
