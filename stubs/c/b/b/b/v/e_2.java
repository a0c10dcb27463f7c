// Stand-in for the shrunk name of the cut corner treatment.
package c.b.b.b.v;

public class e_2 extends d_2 {
}
