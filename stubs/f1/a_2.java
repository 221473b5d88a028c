/* Stand-in for the ad SDK, which is not rebuilt here: only the members that the app calls. */
package f1;

/** An ad error. */
public class a_2 {
}
