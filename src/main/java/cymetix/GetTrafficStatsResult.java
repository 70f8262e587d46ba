/*
 * Java proxy for a native result object that carries a traffic statistics value as a String
 * together with a PlatformError. The number in refnum identifies the native object. The int
 * constructor wraps an existing one, while the no-argument constructor allocates one through
 * __New, and both register it with Seq.trackGoRef. Field access, equality and hashing all go
 * through the native getters.
 */
package cymetix;

import go.Seq;

public final class GetTrafficStatsResult implements Seq.Proxy {
    static {
        Cymetix.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public GetTrafficStatsResult(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public GetTrafficStatsResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native evrobex.PlatformError getError();

    public final native String getValue();

    public final native void setError(evrobex.PlatformError v);

    public final native void setValue(String v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GetTrafficStatsResult)) {
            return false;
        }
        GetTrafficStatsResult that = (GetTrafficStatsResult) o;
        String thisValue = this.getValue();
        String thatValue = that.getValue();
        if (thisValue == null) {
            if (thatValue != null) {
                return false;
            }
        } else if (!thisValue.equals(thatValue)) {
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
        // Hashes the same two values that equals compares, in the same order, so equal results
        // hash alike; a null value or error contributes 0.
        return java.util.Arrays.hashCode(new Object[]{getValue(), getError()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GetTrafficStatsResult").append("{");
        b.append("Value:").append(getValue()).append(",");
        b.append("Error:").append(getError()).append(",");
        // The output keeps a trailing comma before the brace, e.g.
        // GetTrafficStatsResult{Value:null,Error:null,}.
        return b.append("}").toString();
    }
}
