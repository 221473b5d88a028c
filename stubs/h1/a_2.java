/* Stand-in for the ad SDK, which is not rebuilt here: only the members that the app calls. */
package h1;

import android.app.Activity;
import android.content.Context;

/** An app-open ad: a load answers with a loaded ad; a show reports shown, then dismissed. */
public class a_2 {
    private f1.i_2 callback;

    /** The load callback: a() failed, b() loaded. */
    public interface a_3 {
        void a(f1.j_2 loadAdError);

        void b(a_2 appOpenAd);
    }

    public static void a(Context context, String adUnitId, g1.a_2 request, int orientation, a_3 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void b(f1.i_2 callback) {
        this.callback = callback;
    }

    public void c(Activity activity) {
        callback.e();
        callback.b();
    }
}
