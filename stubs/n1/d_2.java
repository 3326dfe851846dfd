/* Stand-in for a renamed library class: the state holding a media-period tracker (d) and its player (g). */
package n1;

import f1.l0_2;

public final class d_2 {
    public k.r_2 d;
    public l0_2 g;
}
