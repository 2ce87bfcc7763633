package ui.keyboard;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View tree helpers that work the same on every Android version.
 */
public class VersionCompat {

    /** Adds the global-layout listener to the view's tree, once: an earlier add of the same listener is removed first. */
    public static void postOnGlobalLayout(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(listener);
        observer.addOnGlobalLayoutListener(listener);
    }
}
