package outline;

import go.Seq;

import evrobex.Evrobex;

public abstract class Outline {
    
    static {
        // Order matters: Seq and Evrobex are set up before this package's native _init runs.
        Seq.touch();
        Evrobex.touch(); // for package dependency
        _init();
    }
    
    /**
     * Holds only static members. The private constructor blocks instances and any subclass outside
     * this class.
     */
    private Outline() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    private static native void _init();
    
    public static native String doHTTPRequest(Client client, String requestJSON);

    /**
     * Plain string constants. Changing one changes the text every user of it passes along.
     */
    public static final String MethodDoHTTPRequest = "DoHTTPRequest";

    public static native InvokeMethodResult doHTTPRequestWithClient(Client client, String requestJSON);

    public static native Client getActiveClientForHTTP();

    public static native void setActiveClientForHTTP(Client vpnClient);

    public static native GoBackendConfig getBackendConfig();

    public static final String MethodEstablishVPN = "EstablishVPN";

    public static final String MethodCloseVPN = "CloseVPN";

    public static final String MethodParseTunnelConfig = "ParseTunnelConfig";

    public static final String MethodSetVPNStateChangeListener = "SetVPNStateChangeListener";

    public static final String MethodGetTrafficStats = "GetTrafficStats";

    public static final String MethodEraseServiceStorage = "EraseServiceStorage";

    public static final String MethodFetchResource = "FetchResource";

    /**
     * Returns a result object that carries either a Value or an Error, both read through its
     * getters.
     */
    public static native InvokeMethodResult invokeMethod(String input, String dataDirPath);
}
