/* Stand-in for Flutter's method result: c success, b error, a not implemented. */
package t6;

public interface r_2 {
    void c(Object value);

    void b(String code, String message, Object details);

    void a();
}
