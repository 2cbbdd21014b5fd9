// Stand-in for the China Merchants Bank secure keyboard SDK (cmb.pb.util), written for this project:
// there is no bank keyboard here, so it handles no URL and the page loads it as usual.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {
    private final Activity activity;

    public CMBKeyboardFunc(Activity activity) {
        this.activity = activity;
    }

    public boolean HandleUrlCall(WebView view, String url) {
        return false;
    }
}
