// Stand-in for the shrunk name of a shape's corner treatment; k and e_2 are its kinds.
package c.b.b.b.v;

public class d_2 {
}
