/* Stand-in for the ad SDK, which is not rebuilt here: only the members that the app calls. */
package f1;

/** The full-screen callback: b() dismissed, c() failed to show, e() shown. */
public interface i_2 {
    void b();

    void c(a_2 adError);

    void e();
}
