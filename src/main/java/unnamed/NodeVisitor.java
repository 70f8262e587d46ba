/*
 * Declares one abstract callback, onRemove, which each subclass implements for an x30 entry.
 */
package unnamed;

public abstract class NodeVisitor {
    public abstract void onRemove(x30 entry);
}
