/*
 * Java proxy for a native device object whose behaviour all runs in native methods: health checks,
 * closing, network-change notices and writing byte arrays. It has no fields beyond its reference
 * number, which the constructors obtain or accept and register with Seq.trackGoRef.
 */
package cymetix;

import go.Seq;

public final class RemoteDevice implements Seq.Proxy {
    static {
        Cymetix.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public RemoteDevice(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public RemoteDevice() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    /**
     * CheckHealth performs a health check on the RemoteDevice.
     */
    public native evrobex.PlatformError checkHealth();

    public native evrobex.PlatformError close();

    public native evrobex.PlatformError getHealthStatus();

    public native void notifyNetworkChanged();

    public native evrobex.PlatformError notifyNetworkChangedAndCheckHealth();

    public native long write(byte[] data);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof RemoteDevice)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[]{});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RemoteDevice").append("{");
        return b.append("}").toString();
    }
}
