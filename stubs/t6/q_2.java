/* Stand-in for Flutter's method call handler. */
package t6;

public interface q_2 {
    void onMethodCall(p_2 call, r_2 result) throws Exception;
}
