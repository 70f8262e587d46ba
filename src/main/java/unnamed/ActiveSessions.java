/*
 * Shares a synchronized, insertion-ordered set of active entries and a volatile current
 * SessionFlag across the process.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ActiveSessions {
    public static final Set active = Collections.synchronizedSet(new LinkedHashSet<>());
    public static volatile SessionFlag current = null;
}
