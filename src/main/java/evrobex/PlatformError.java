/*
 * Java proxy for a native error record made of a code string, a message and an optional cause that
 * is itself a PlatformError, so errors can form a chain. The int constructor wraps an existing
 * native object, and the two-string constructor creates one through __NewPlatformError. All fields
 * are read and written through native accessors. equals, hashCode and toString follow the cause
 * chain.
 */
package evrobex;

import go.Seq;

public final class PlatformError implements Seq.Proxy {
    static {
        // Loading this class runs Evrobex' static block, so the native package is initialised
        // before any method here is used.
        Evrobex.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public PlatformError(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Creates a new native error with the given code and message, and the returned number is
     * registered so the native object is tied to this proxy.
     */
    public PlatformError(String Code, String Message) {
        this.refnum = __NewPlatformError(Code, Message);
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewPlatformError(String Code, String Message);

    /**
     * Implements the Error interface
     */
    public native String error();

    public final native PlatformError getCause();

    public final native String getCode();

    public final native String getMessage();

    public native void unwrap();

    public final native void setCause(PlatformError v);

    public final native void setCode(String v);

    public final native void setMessage(String v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PlatformError)) {
            return false;
        }
        PlatformError that = (PlatformError) o;
        String thisCode = this.getCode();
        String thatCode = that.getCode();
        if (thisCode == null) {
            if (thatCode != null) {
                return false;
            }
        } else if (!thisCode.equals(thatCode)) {
            return false;
        }
        String thisMessage = this.getMessage();
        String thatMessage = that.getMessage();
        if (thisMessage == null) {
            if (thatMessage != null) {
                return false;
            }
        } else if (!thisMessage.equals(thatMessage)) {
            return false;
        }
        // Causes are compared with equals, so the comparison recurses down both chains until one
        // of them ends in null; chains of different length are unequal.
        evrobex.PlatformError thisCause = this.getCause();
        evrobex.PlatformError thatCause = that.getCause();
        if (thisCause == null) {
            if (thatCause != null) {
                return false;
            }
        } else if (!thisCause.equals(thatCause)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The cause's hashCode recurses through the chain, which keeps the hash consistent with
        // the recursive equals.
        return java.util.Arrays.hashCode(new Object[]{getCode(), getMessage(), getCause()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PlatformError").append("{");
        b.append("Code:").append(getCode()).append(",");
        b.append("Message:").append(getMessage()).append(",");
        // The cause prints through its own toString and so nests, e.g.
        // PlatformError{Code:A,Message:m,Cause:PlatformError{Code:B,Message:n,Cause:null,},}.
        b.append("Cause:").append(getCause()).append(",");
        return b.append("}").toString();
    }
}
