package evrobex;

import go.Seq;

/**
 * Static holder for the evrobex native functions and error code strings. It is abstract with a
 * private constructor, so it is never instantiated.
 */
public abstract class Evrobex {
    static {
        // go.Seq is initialised before _init runs, so native calls in _init find it ready.
        Seq.touch();
        _init();
    }

    private Evrobex() {
    } // uninstantiable

    // touch is called from other bound packages to initialize this package
    public static void touch() {
    }

    private static native void _init();

    public static native PlatformError newPlatformError(String code, String msg);

    public static native PlatformError toPlatformError(Exception err);

    // MarshalJSONString converts *PlatformError to a JSON string.
    public static native String marshalJSONString(evrobex.PlatformError error);

    /**
     * Error codes are compared as exact strings, so editing a value changes which errors callers
     * match.
     */
    public static final String DataTransmissionFailed = "ERR_DATA_TRANSMISSION_FAILURE";

    public static final String DisconnectSystemVPNFailed = "ERR_SYSTEM_VPN_DISCONNECT_FAILURE";

    public static final String FetchConfigFailed = "ERR_FETCH_CONFIG_FAILURE";

    public static final String InternalError = "ERR_INTERNAL_ERROR";

    public static final String InvalidConfig = "ERR_INVALID_CONFIG";

    public static final String OperationCanceled = "ERR_OPERATION_CANCELED_BY_USER";

    public static final String ProviderError = "ERR_PROVIDER";

    public static final String ProxyServerReadFailed = "ERR_PROXY_SERVER_READ_FAILURE";

    public static final String ProxyServerUDPUnsupported = "ERR_PROXY_SERVER_UDP_NOT_SUPPORTED";

    public static final String ProxyServerUnreachable = "ERR_PROXY_SERVER_UNREACHABLE";

    public static final String ProxyServerWriteFailed = "ERR_PROXY_SERVER_WRITE_FAILURE";

    public static final String ResolveIPFailed = "ERR_RESOLVE_IP_FAILURE";

    public static final String SetupSystemVPNFailed = "ERR_SYSTEM_VPN_SETUP_FAILURE";

    public static final String SetupTrafficHandlerFailed = "ERR_TRAFFIC_HANDLER_SETUP_FAILURE";

    public static final String Unauthenticated = "ERR_CLIENT_UNAUTHENTICATED";

    public static final String VPNPermissionNotGranted = "ERR_VPN_PERMISSION_NOT_GRANTED";

}
