/* Stand-in for the ad SDK, which is not rebuilt here: only the members that the app calls. */
package f1;

/** A load error. */
public class j_2 extends a_2 {
}
