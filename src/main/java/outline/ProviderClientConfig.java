/*
 * Proxy for a native object with no fields exposed here, created fresh through the native __New or
 * wrapped around an existing refnum. With no fields to read, every instance equals every other,
 * hashCode is always 1, and toString always gives ProviderClientConfig{}.
 */
package outline;

import go.Seq;

public final class ProviderClientConfig implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public ProviderClientConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public ProviderClientConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ProviderClientConfig)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ProviderClientConfig").append("{");
        return b.append("}").toString();
    }
}
