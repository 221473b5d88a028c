/* Stand-in for the ad SDK, which is not rebuilt here: only the members that the app calls. */
package g1;

/** An ad request. */
public class a_2 {
    /** Its builder. */
    public static class a_3 {
        public a_2 c() {
            return new a_2();
        }
    }
}
