/*
 * Proxy for a native response record with a long StatusCode and a string Body, both reached
 * through native accessors. The equals method compares the status code by value before the body,
 * and hashCode and toString use the same two fields in the same order.
 */
package outline;

import go.Seq;

public final class HTTPRequestOutput implements Seq.Proxy {
    
    static {
        Outline.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
        public HTTPRequestOutput() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    public HTTPRequestOutput(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getStatusCode();
    public final native void setStatusCode(long v);

    public final native String getBody();
    public final native void setBody(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof HTTPRequestOutput)) {
            return false;
        }
        HTTPRequestOutput proxy = (HTTPRequestOutput)o;
        long var_StatusCode = getStatusCode();
        long proxy_StatusCode = proxy.getStatusCode();
        // A primitive comparison, so the status code has no null case.
        if (var_StatusCode != proxy_StatusCode) { return false; }
        String var_Body = getBody();
        String proxy_Body = proxy.getBody();
        if (var_Body == null) { if (proxy_Body != null) { return false; } } else if (!var_Body.equals(proxy_Body)) { return false; }
        return true;
    }

    @Override public int hashCode() {
        // The long is boxed to Long; for example, StatusCode 200 and Body "ok" give
        // 31*(31+200)+3548 = 10709.
        return java.util.Arrays.hashCode(new Object[] {getStatusCode(), getBody()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("HTTPRequestOutput").append("{");
        b.append("StatusCode:").append(getStatusCode()).append(",");
        // The output looks like HTTPRequestOutput{StatusCode:200,Body:ok,}.
        b.append("Body:").append(getBody()).append(",");
        return b.append("}").toString();
    }
}
