// Stand-in for the shrunk name of the elevation overlay provider; a tells whether it is on.
package c.b.b.b.m;

public class a_2 {
    public boolean a;

    public a_2(boolean enabled) {
        a = enabled;
    }
}
