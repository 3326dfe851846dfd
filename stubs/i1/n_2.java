/* Stand-in for a renamed library interface: told when an audio track has been released. */
package i1;

public interface n_2 {
    void a();
}
