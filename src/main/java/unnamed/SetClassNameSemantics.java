/*
 * A v10 built with 22 that, when applied, sets its fixed class name on an AccessibilityNodeInfo
 * and ignores the m0 node.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class SetClassNameSemantics
        extends v10 {
    public final   String className;

    public SetClassNameSemantics(String value) {
        super(22);
        this.className = value;
    }

    @Override
    public final void h(AccessibilityNodeInfo info, m0 node) {
        info.setClassName(this.className);
    }
}
