// Stand-in for the shrunk name of the rounded corner treatment.
package c.b.b.b.v;

public class k extends d_2 {
}
