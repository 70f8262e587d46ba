/*
 * Listens for system contrast changes and, on each one, calls k on the held flutterView object,
 * discarding the contrast value.
 */
package unnamed;

import android.app.UiModeManager;

public final class ContrastChangeDispatcher implements UiModeManager.ContrastChangeListener, ContrastObserver {
    public final io.flutter.view.b flutterView;

    public ContrastChangeDispatcher(io.flutter.view.b flutterView) {
        this.flutterView = flutterView;
    }

    @Override
    public final void onContrastChanged(float contrast) {
        this.flutterView.k();
    }
}
