/*
 * Declares the flag constant FLAG_NONE with the value 0.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class FlagHolder {
    public static final int FLAG_NONE = 0;

    static {
        new ThreadLocal();
        new WeakHashMap(0);
    }
}
