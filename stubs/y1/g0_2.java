/* Stand-in for a renamed library class: a saved state. */
package y1;

import android.os.Bundle;

public final class g0_2 {
    public final Bundle a;

    public g0_2(Bundle state) {
        this.a = state;
    }
}
