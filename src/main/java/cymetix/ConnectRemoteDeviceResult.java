/*
 * Java proxy for a native result object that pairs a connected RemoteDevice with a PlatformError.
 * Its fields live on the native side and are read and written only through the native getters and
 * setters. Each instance holds a reference number for that native object and registers it with Seq
 * when it is built. The number is either wrapped as given or allocated fresh through __New.
 * equals, hashCode and toString all go through the getters, so each call crosses into native code.
 */
package cymetix;

import go.Seq;

public final class ConnectRemoteDeviceResult implements Seq.Proxy {
    static {
        Cymetix.touch();
    }

    /**
     * Reference number naming the native object; it is final, so every getter and setter acts on
     * the same object for the proxy's whole life.
     */
    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public ConnectRemoteDeviceResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public ConnectRemoteDeviceResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native cymetix.RemoteDevice getDevice();

    public final native evrobex.PlatformError getError();

    public final native void setDevice(cymetix.RemoteDevice v);

    public final native void setError(evrobex.PlatformError v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ConnectRemoteDeviceResult)) {
            return false;
        }
        ConnectRemoteDeviceResult that = (ConnectRemoteDeviceResult) o;
        cymetix.RemoteDevice thisDevice = this.getDevice();
        cymetix.RemoteDevice thatDevice = that.getDevice();
        if (thisDevice == null) {
            if (thatDevice != null) {
                return false;
            }
        } else if (!thisDevice.equals(thatDevice)) {
            return false;
        }
        evrobex.PlatformError thisError = this.getError();
        evrobex.PlatformError thatError = that.getError();
        if (thisError == null) {
            if (thatError != null) {
                return false;
            }
        } else if (!thisError.equals(thatError)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[]{getDevice(), getError()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConnectRemoteDeviceResult").append("{");
        b.append("Device:").append(getDevice()).append(",");
        b.append("Error:").append(getError()).append(",");
        return b.append("}").toString();
    }
}
