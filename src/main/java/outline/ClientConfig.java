/*
 * Proxy for a native config object whose one field, DataDir, is read and written through native
 * accessors, while new_ turns two transport config strings into a NewClientResult. Equality, hash
 * and text form are all built from DataDir, fetched from the native side on every call.
 */
package outline;

import go.Seq;

public final class ClientConfig implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        /**
         * Allocates a fresh native object through __New, while the int constructor wraps a refnum
         * that already exists; both register the proxy with Seq.trackGoRef.
         */
        public ClientConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public ClientConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getDataDir();
    public final native void setDataDir(String v);

    public native NewClientResult new_(String transportConfig, String fallbackTransportConfig);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ClientConfig)) {
            return false;
        }
        ClientConfig proxy = (ClientConfig)o;
        String var_DataDir = getDataDir();
        String proxy_DataDir = proxy.getDataDir();
        // Null-safe comparison: two null DataDirs count as equal, a null and a non-null one do
        // not.
        if (var_DataDir == null) { if (proxy_DataDir != null) { return false; } } else if (!var_DataDir.equals(proxy_DataDir)) { return false; }
        return true;
    }

    @Override public int hashCode() {
        // Changes after setDataDir, so an instance used as a hash key must not be modified.
        return java.util.Arrays.hashCode(new Object[] {getDataDir()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ClientConfig").append("{");
        b.append("DataDir:").append(getDataDir()).append(",");
        return b.append("}").toString();
    }
}
