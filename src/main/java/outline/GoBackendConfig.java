/*
 * Proxy for a native backend config holding one string field, DataDir, reached through a native
 * getter and setter, and returned by Outline.getBackendConfig. The equals, hashCode and toString
 * methods each read DataDir at call time, so they reflect any later setDataDir call.
 */
package outline;

import go.Seq;

public final class GoBackendConfig implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public GoBackendConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public GoBackendConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getDataDir();
    public final native void setDataDir(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof GoBackendConfig)) {
            return false;
        }
        GoBackendConfig proxy = (GoBackendConfig)o;
        String var_DataDir = getDataDir();
        String proxy_DataDir = proxy.getDataDir();
        // Two null DataDirs compare equal; a null against a non-null value does not.
        if (var_DataDir == null) { if (proxy_DataDir != null) { return false; } } else if (!var_DataDir.equals(proxy_DataDir)) { return false; }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getDataDir()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GoBackendConfig").append("{");
        // A null DataDir prints as "null" and the trailing comma stays, as in
        // GoBackendConfig{DataDir:/tmp,}.
        b.append("DataDir:").append(getDataDir()).append(",");
        return b.append("}").toString();
    }
}
