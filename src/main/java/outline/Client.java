/*
 * Wraps a native client object, identified by an int refnum, and exposes native calls to start and
 * end a session and to report a network change. Loading the class calls Outline.touch, which runs
 * Outline's one-time static setup first.
 */
package outline;

import go.Seq;

public final class Client implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public Client() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public Client(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native void notifyNetworkChanged();

    public native void startSession();

    public native void endSession();

    /**
     * Compares no fields, so any two Client instances are equal, and hashCode always returns
     * Arrays.hashCode of an empty array, which is 1.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Client)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Client").append("{");
        return b.append("}").toString();
    }
}
