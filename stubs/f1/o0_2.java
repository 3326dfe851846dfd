/* Stand-in for a renamed library class: a period holder, filled in by the tracker's lookups. */
package f1;

public final class o0_2 {
    public Object a;
}
