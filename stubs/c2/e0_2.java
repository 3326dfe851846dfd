/* Stand-in for a renamed library class: the id of a media period, by the uid of its period. */
package c2;

public final class e0_2 {
    public final Object a;

    public e0_2(Object periodUid) {
        this.a = periodUid;
    }
}
