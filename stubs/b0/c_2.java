/* Stand-in for a renamed library class: a successful match of a whole input; z() gives its group values. */
package b0;

import java.util.regex.Matcher;

import b8.d_2;

public final class c_2 {
    private final Matcher matcher;

    public c_2(Matcher matcher, String input) {
        this.matcher = matcher;
    }

    public d_2 z() {
        return new d_2(matcher);
    }
}
