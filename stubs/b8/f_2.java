/* Stand-in for renamed library string helpers, handed on to kotlin-stdlib. */
package b8;

import kotlin.text.StringsKt;

public final class f_2 {
    /** The part after the last delimiter, or missing when there is none. */
    public static String k0(String value, char delimiter, String missing) {
        return StringsKt.substringAfterLast(value, delimiter, missing);
    }

    /** The value without the prefix when it starts with it. */
    public static String e0(String value, String prefix) {
        return StringsKt.removePrefix(value, prefix);
    }
}
