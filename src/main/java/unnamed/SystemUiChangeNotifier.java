package unnamed;

import android.view.View;

import java.util.Arrays;

public final class SystemUiChangeNotifier implements Runnable {
    public final zy owner;
    public final int flags;

    public SystemUiChangeNotifier(zy owner, int flags) {
        this.owner = owner;
        this.flags = flags;
    }

    @Override
    public final void run() {
        // Only the fullscreen bit is examined: when it is clear the channel receives true, when
        // it is set false.
        int fullscreenBit = this.flags & View.SYSTEM_UI_FLAG_FULLSCREEN;
        u1 host = this.owner.b.b;
        if (fullscreenBit == 0) {
            ((e2) host.g).D("SystemChrome.systemUIChange", Arrays.asList(true), null);
        } else {
            ((e2) host.g).D("SystemChrome.systemUIChange", Arrays.asList(false), null);
        }
    }
}
