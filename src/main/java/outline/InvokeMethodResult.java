/*
 * Proxy for a native result that pairs a string Value with a PlatformError, returned by
 * Outline.invokeMethod and Outline.doHTTPRequestWithClient. Both fields go through native
 * accessors, and equals, hashCode and toString read them at call time, Value first and Error
 * second.
 */
package outline;

import go.Seq;

import evrobex.PlatformError;

public final class InvokeMethodResult implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public InvokeMethodResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public InvokeMethodResult(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getValue();
    public final native void setValue(String v);

    public final native PlatformError getError();
    public final native void setError(PlatformError v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof InvokeMethodResult)) {
            return false;
        }
        InvokeMethodResult proxy = (InvokeMethodResult)o;
        String var_Value = getValue();
        String proxy_Value = proxy.getValue();
        if (var_Value == null) { if (proxy_Value != null) { return false; } } else if (!var_Value.equals(proxy_Value)) { return false; }
        PlatformError var_Error = getError();
        PlatformError proxy_Error = proxy.getError();
        // The Error field is compared with PlatformError's own equals, so that class decides what
        // equal errors mean here; a null Error matches only another null Error.
        if (var_Error == null) { if (proxy_Error != null) { return false; } } else if (!var_Error.equals(proxy_Error)) { return false; }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getValue(), getError()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("InvokeMethodResult").append("{");
        b.append("Value:").append(getValue()).append(",");
        // A null Error prints as "null", as in InvokeMethodResult{Value:x,Error:null,}.
        b.append("Error:").append(getError()).append(",");
        return b.append("}").toString();
    }
}
