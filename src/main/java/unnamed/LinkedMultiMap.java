/*
 * Doubly linked chain of Node entries between head and tail, with a size count and lookup by key.
 * Every iterator handed out is recorded in a WeakHashMap, so removeKey can notify live iterators
 * of an unlinked node while unreferenced iterators can be collected. equals, hashCode and toString
 * walk the entries through such iterators, so each of those calls also registers one.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedMultiMap implements Iterable {
    public Node head;
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;
    public Node tail;

    /**
     * Linear scan from head using equals on each node's key; it returns the first match, or null
     * once the chain ends.
     */
    public Node findNode(Object key) {
        Node node = this.head;
        while (true) {
            if (node == null) {
                node = null;
                break;
            } else if (node.key.equals(key)) {
                break;
            } else {
                node = node.next;
            }
        }
        return node;
    }

    @Override
    public final Iterator iterator() {
        NodeIterator nodeIterator = new NodeIterator(this.head, this.tail, 0);
        this.iterators.put(nodeIterator, Boolean.FALSE);
        return nodeIterator;
    }

    public Object removeKey(Object key) {
        Node removed = findNode(key);
        if (removed == null) {
            return null;
        }
        // Live iterators are notified before the node's links are cleared, while it still points
        // at its neighbours.
        this.size--;
        if (!this.iterators.isEmpty()) {
            for (NodeVisitor nodeVisitor : (Set<NodeVisitor>) this.iterators.keySet()) {
                nodeVisitor.onRemove(removed);
            }
        }
        // Relinks the neighbours, and a missing prev or next means the node was the head or the
        // tail. E.g. removing B from A<->B<->C gives A<->C; removing the only node leaves head and
        // tail null.
        Node prev = removed.prev;
        Node next = removed.next;
        if (prev != null) {
            prev.next = next;
        } else {
            this.head = next;
        }
        Node successor = removed.next;
        if (successor != null) {
            successor.prev = prev;
        } else {
            this.tail = prev;
        }
        removed.next = null;
        removed.prev = null;
        return removed.value;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedMultiMap)) {
            return false;
        }
        LinkedMultiMap linkedMultiMap = (LinkedMultiMap) obj;
        // Sizes are checked first, then entries are compared pairwise in order, so the same
        // entries in another order make the maps unequal.
        if (this.size != linkedMultiMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = linkedMultiMap.iterator();
        NodeIterator nodeIterator = (NodeIterator) it;
        while (nodeIterator.hasNext() && ((NodeIterator) it2).hasNext()) {
            Map.Entry entry = (Map.Entry) nodeIterator.next();
            Object next = ((NodeIterator) it2).next();
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        if (nodeIterator.hasNext() || ((NodeIterator) it2).hasNext()) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Iterator it = iterator();
        // Sums the entry hashes, so the result ignores order and an empty map hashes to 0.
        int hash = 0;
        while (true) {
            NodeIterator nodeIterator = (NodeIterator) it;
            if (nodeIterator.hasNext()) {
                hash += ((Map.Entry) nodeIterator.next()).hashCode();
            } else {
                return hash;
            }
        }
    }

    public final String toString() {
        // Entries are joined with a comma and space inside brackets; an empty map gives [].
        StringBuilder sb = new StringBuilder("[");
        Iterator it = iterator();
        while (true) {
            NodeIterator nodeIterator = (NodeIterator) it;
            if (nodeIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) nodeIterator.next();
                sb.append(entry.toString());
                if (nodeIterator.hasNext()) {
                    sb.append(", ");
                }
            } else {
                sb.append("]");
                return sb.toString();
            }
        }
    }
}
