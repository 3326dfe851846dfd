/* Stand-in for a renamed library class: a regular expression, compiled once into l. */
package b8;

import java.util.regex.Pattern;

public final class e_2 {
    public final Pattern l;

    public e_2(String pattern) {
        this.l = Pattern.compile(pattern);
    }
}
