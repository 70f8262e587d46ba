/*
 * Proxy for a native request description with three string fields, URL, Method and Body, each read
 * and written through native accessors. The equals method checks the three fields in that order
 * and returns at the first mismatch, and hashCode and toString use the same order. Every getter is
 * a native call, so each comparison or hash fetches the current values instead of using cached
 * ones.
 */
package outline;

import go.Seq;

public final class HTTPRequestInput implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public HTTPRequestInput() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public HTTPRequestInput(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getURL();
    public final native void setURL(String v);

    public final native String getMethod();
    public final native void setMethod(String v);

    public final native String getBody();
    public final native void setBody(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof HTTPRequestInput)) {
            return false;
        }
        HTTPRequestInput proxy = (HTTPRequestInput)o;
        String var_URL = getURL();
        String proxy_URL = proxy.getURL();
        // Each field is compared null-safely: both null counts as equal, while exactly one null
        // does not.
        if (var_URL == null) { if (proxy_URL != null) { return false; } } else if (!var_URL.equals(proxy_URL)) { return false; }
        String var_Method = getMethod();
        String proxy_Method = proxy.getMethod();
        if (var_Method == null) { if (proxy_Method != null) { return false; } } else if (!var_Method.equals(proxy_Method)) { return false; }
        String var_Body = getBody();
        String proxy_Body = proxy.getBody();
        if (var_Body == null) { if (proxy_Body != null) { return false; } } else if (!var_Body.equals(proxy_Body)) { return false; }
        return true;
    }

    @Override public int hashCode() {
        // Arrays.hashCode folds the fields as 31*(31*(31+h(URL))+h(Method))+h(Body), with 0
        // standing in for a null field.
        return java.util.Arrays.hashCode(new Object[] {getURL(), getMethod(), getBody()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("HTTPRequestInput").append("{");
        b.append("URL:").append(getURL()).append(",");
        b.append("Method:").append(getMethod()).append(",");
        b.append("Body:").append(getBody()).append(",");
        return b.append("}").toString();
    }
}
