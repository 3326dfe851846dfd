/* Stand-in for a renamed library interface: a player, as far as the tracker asks it. */
package f1;

public interface l0_2 {
    /** The uid of the period the player is in now, or null when it has none. */
    Object a();
}
