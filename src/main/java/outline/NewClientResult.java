/*
 * Proxy for a native result that pairs a Client with a PlatformError, produced by
 * ClientConfig.new_. Both fields are read through native accessors each time equals, hashCode or
 * toString runs, Client first and Error second.
 */
package outline;

import go.Seq;

import evrobex.PlatformError;

public final class NewClientResult implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public NewClientResult() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public NewClientResult(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native Client getClient();
    public final native void setClient(Client v);

    public final native PlatformError getError();
    public final native void setError(PlatformError v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NewClientResult)) {
            return false;
        }
        NewClientResult proxy = (NewClientResult)o;
        Client var_Client = getClient();
        Client proxy_Client = proxy.getClient();
        // Client.equals reads no state, so this check only tells null from non-null: any two
        // non-null Clients pass it.
        if (var_Client == null) { if (proxy_Client != null) { return false; } } else if (!var_Client.equals(proxy_Client)) { return false; }
        PlatformError var_Error = getError();
        PlatformError proxy_Error = proxy.getError();
        if (var_Error == null) { if (proxy_Error != null) { return false; } } else if (!var_Error.equals(proxy_Error)) { return false; }
        return true;
    }

    @Override public int hashCode() {
        // A non-null Client always hashes to 1, so this hash varies only with whether a Client is
        // present and with the Error's hash.
        return java.util.Arrays.hashCode(new Object[] {getClient(), getError()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NewClientResult").append("{");
        // A Client prints as Client{}, giving for example
        // NewClientResult{Client:Client{},Error:null,}.
        b.append("Client:").append(getClient()).append(",");
        b.append("Error:").append(getError()).append(",");
        return b.append("}").toString();
    }
}
