/*
 * Reads the device's connectivity and telephony state once and records it as string pairs in two
 * maps, tags and extras. The static factory wraps collect and marks quality unknown when the
 * context is null or when collection throws. collect first records country, operator and roaming
 * values, then scans every network to choose one non-VPN internet network. From that network it
 * derives transport, cellular generation, bandwidth, signal and a quality rating, builds a
 * one-line summary, and finishes with writeSnapshot unless no ConnectivityManager is available.
 * hasUploadPath is a separate static check that looks only at the active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Snapshot of network and country signals. tags holds the main keys and extras holds the
 * extra ones. writeSnapshot merges both into one JSON string, stored in extras under
 * net.snapshot.
 */
public final class UploadPolicy {

    /**
     * Keys shared within the package. Each holds a string value: booleans are written as "true" or
     * "false" and numbers in decimal form.
     */
    static final String PROP_SNAPSHOT = "net.snapshot";
    static final String PROP_TRANSPORT = "net.transport";
    static final String PROP_QUALITY = "net.quality";
    static final String PROP_INTERNET = "net.has_internet";
    static final String PROP_VALIDATED = "net.validated";
    static final String PROP_METERED = "net.metered";
    static final String PROP_DOWNSTREAM_KBPS = "net.downstream_kbps";
    static final String PROP_UPSTREAM_KBPS = "net.upstream_kbps";
    static final String PROP_SIGNAL_STRENGTH = "net.signal_strength";
    static final String PROP_SUMMARY = "net.summary";
    static final String PROP_VPN_INTERFACE_ACTIVE = "net.vpn_iface_active";
    static final String PROP_GENERATION = "net.generation";
    static final String PROP_LOCALE_COUNTRY = "geo.locale_country";
    static final String PROP_SIM_COUNTRY = "geo.sim_country";
    static final String PROP_NETWORK_COUNTRY = "geo.network_country";

    /**
     * These three keys are written only to extras, never to tags.
     */
    private static final String PROP_OPERATOR = "net.operator";
    private static final String PROP_ROAMING = "net.roaming";
    private static final String PROP_CAPTIVE_PORTAL = "net.captive_portal";

    /**
     * Values stored under the keys. Quality ends as one of offline, unvalidated, captive, poor,
     * fair, good or unknown, and transport as wifi, cellular, ethernet, bluetooth, other or none.
     */
    private static final String UNKNOWN = "unknown";
    private static final String NONE = "none";
    private static final String OTHER = "other";
    private static final String OFFLINE = "offline";
    private static final String UNVALIDATED = "unvalidated";
    private static final String CAPTIVE = "captive";
    private static final String POOR = "poor";
    private static final String FAIR = "fair";
    private static final String GOOD = "good";
    private static final String WIFI = "wifi";
    private static final String CELLULAR = "cellular";
    private static final String ETHERNET = "ethernet";
    private static final String BLUETOOTH = "bluetooth";
    private static final String GEN_5G = "5g";
    private static final String GEN_4G = "4g";
    private static final String GEN_3G = "3g";
    private static final String GEN_2G = "2g";

    /**
     * A LinkedHashMap keeps keys in the order collect first writes them. A repeated put replaces
     * the value but keeps the key's original position.
     */
    public final LinkedHashMap<String, String> tags = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> extras = new LinkedHashMap<>();

    public UploadPolicy() {
    }

    /**
     * Returns true only when the active network reports the internet capability. A VPN must also
     * be validated, while a non-VPN network need not be. Any exception is logged and counts as no
     * path.
     */
    public static boolean hasUploadPath(final Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities == null
                    || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return false;
            }
            // Example: a VPN that has internet but is not yet validated gives false, while a
            // non-VPN network in the same state gives true.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            return true;
        } catch (Exception e) {
            Log.w("NetworkQualitySnapshot", "Failed to read Sentry upload path", e);
            return false;
        }
    }

    public static UploadPolicy of(final Context context) {
        UploadPolicy policy = new UploadPolicy();
        // A null context yields an instance whose only key is net.quality=unknown, with no
        // snapshot string.
        if (context == null) {
            policy.tags.put(PROP_QUALITY, UNKNOWN);
            return policy;
        }
        try {
            // Uses the application context when one exists and falls back to the given context
            // otherwise.
            Context appContext =
                    context.getApplicationContext() != null
                            ? context.getApplicationContext()
                            : context;
            policy.collect(appContext);
        } catch (Exception e) {
            Log.w("NetworkQualitySnapshot", "Failed to capture network quality", e);
            policy.tags.put(PROP_QUALITY, UNKNOWN);
        }
        return policy;
    }

    public static String normalize(final String value) {
        // Null, empty or whitespace-only input gives an empty string, which callers treat as no
        // value. Otherwise the value is trimmed and lowercased with Locale.ROOT so the result does
        // not depend on the device language; for example " US " becomes "us".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.trim().toLowerCase(Locale.ROOT);
    }

    public static String classifyGeneration(final String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // Matches substrings of the uppercased name, checking newer generations first, so a name
        // containing both LTE and NR maps to 5g. For example "HSPA+" gives 3g, while "CDMA"
        // matches nothing and gives null.
        final String normalized = value.toUpperCase(Locale.ROOT);
        if (normalized.contains("NR") || normalized.contains("5G")) {
            return GEN_5G;
        }
        if (normalized.contains("LTE") || normalized.contains("4G")) {
            return GEN_4G;
        }
        if (normalized.contains("HSPA")
                || normalized.contains("UMTS")
                || normalized.contains("HSDPA")
                || normalized.contains("3G")) {
            return GEN_3G;
        }
        if (normalized.contains("EDGE")
                || normalized.contains("GPRS")
                || normalized.contains("GSM")
                || normalized.contains("2G")) {
            return GEN_2G;
        }
        return null;
    }

    /**
     * extras are put after tags, so a key present in both ends up with the extras value.
     * If serializing fails, the previous net.snapshot is left unchanged.
     */
    public final void writeSnapshot() {
        Map<String, String> extras = this.extras;
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            // extras is read before net.snapshot is put. Calling writeSnapshot again therefore
            // embeds the previous snapshot string as one value inside the new one.
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            extras.put(PROP_SNAPSHOT, json.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Country and telephony keys are filled first, so they survive even when no
     * ConnectivityManager is available. Locale country goes to extras; SIM and network country go
     * to tags.
     */
    public final void collect(final Context context) {
        Map<String, String> tags = this.tags;

        // An empty country, as from a language-only locale, adds no key.
        String localeCountry = normalize(Locale.getDefault().getCountry());
        if (!localeCountry.isEmpty()) {
            extras.put(PROP_LOCALE_COUNTRY, localeCountry);
        }

        TelephonyManager telephonyManager = null;
        try {
            telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception ignored) {
        }
        // Each telephony call is wrapped on its own, so one failing call skips only its own key.
        // Without a TelephonyManager, all four telephony keys are skipped.
        if (telephonyManager != null) {
            String simCountryIso = null;
            try {
                simCountryIso = telephonyManager.getSimCountryIso();
            } catch (Exception ignored) {
            }
            String simCountry = normalize(simCountryIso);
            if (!simCountry.isEmpty()) {
                tags.put(PROP_SIM_COUNTRY, simCountry);
            }
            String networkCountryIso = null;
            try {
                networkCountryIso = telephonyManager.getNetworkCountryIso();
            } catch (Exception ignored) {
            }
            String networkCountry = normalize(networkCountryIso);
            if (!networkCountry.isEmpty()) {
                tags.put(PROP_NETWORK_COUNTRY, networkCountry);
            }
            String operator = null;
            try {
                operator = telephonyManager.getNetworkOperatorName();
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(operator)) {
                // The operator name is only trimmed and keeps its case, unlike the normalized
                // country codes.
                extras.put(PROP_OPERATOR, operator.trim());
            }
            Boolean isRoaming = null;
            try {
                isRoaming = telephonyManager.isNetworkRoaming();
            } catch (Exception ignored) {
            }
            // isRoaming stays null only when the call threw, because the boxed result of a boolean
            // call is never null.
            if (isRoaming != null) {
                extras.put(PROP_ROAMING, Boolean.toString(isRoaming));
            }
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the method returns before it writes the VPN, summary or
        // snapshot keys, so net.snapshot is not produced on this path.
        if (connectivityManager == null) {
            tags.put(PROP_QUALITY, UNKNOWN);
            tags.put(PROP_TRANSPORT, NONE);
            return;
        }

        Network activeNetwork = connectivityManager.getActiveNetwork();
        // activeCaps only seeds the VPN flag. The effective network is chosen from all networks in
        // the loop below.
        NetworkCapabilities activeCaps =
                activeNetwork != null
                        ? connectivityManager.getNetworkCapabilities(activeNetwork)
                        : null;
        boolean vpnInterfaceActive =
                activeCaps != null && activeCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

        Network[] allNetworks;
        try {
            allNetworks = connectivityManager.getAllNetworks();
        } catch (Exception ignored) {
            // If listing all networks throws, only the active network is scanned, or nothing at
            // all when there is no active network.
            allNetworks =
                    activeNetwork != null ? new Network[] {activeNetwork} : new Network[] {};
        }

        // Stop at the first validated internet network; otherwise keep the last unvalidated one.
        Network effectiveNetwork = null;
        NetworkCapabilities effectiveCaps = null;
        for (Network network : allNetworks) {
            if (network == null) {
                continue;
            }
            NetworkCapabilities capabilities;
            try {
                capabilities = connectivityManager.getNetworkCapabilities(network);
            } catch (Exception ignored) {
                continue;
            }
            if (capabilities == null) {
                continue;
            }
            // A VPN is never chosen as the effective network; it only sets the flag, so transport
            // and quality describe an underlying network.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                vpnInterfaceActive = true;
                continue;
            }
            if (!capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                continue;
            }
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                effectiveNetwork = network;
                effectiveCaps = capabilities;
                break;
            }
            // Example: for [cellular unvalidated, wifi validated] the loop stops at wifi, and for
            // [wifi unvalidated, cellular unvalidated] it ends with cellular.
            effectiveNetwork = network;
            effectiveCaps = capabilities;
        }
        extras.put(PROP_VPN_INTERFACE_ACTIVE, Boolean.toString(vpnInterfaceActive));

        // With no candidate, quality is offline when there is no active network at all. It is
        // unknown when an active network exists but no non-VPN internet network was found, for
        // example when only a VPN is up.
        if (effectiveCaps == null) {
            tags.put(PROP_TRANSPORT, NONE);
            tags.put(PROP_VALIDATED, "false");
            tags.put(PROP_QUALITY, activeNetwork == null ? OFFLINE : UNKNOWN);
            extras.put(PROP_SUMMARY,
                    activeNetwork == null ? "no active network" : "no underlying internet network");
            writeSnapshot();
            return;
        }

        String transport = OTHER;
        // Checks run in a fixed order, so a network that reports both Wi-Fi and cellular is
        // labelled wifi. A network with none of the four transports gives other.
        if (effectiveCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            transport = WIFI;
        } else if (effectiveCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            transport = CELLULAR;
        } else if (effectiveCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            transport = ETHERNET;
        } else if (effectiveCaps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            transport = BLUETOOTH;
        }

        boolean hasInternet =
                effectiveCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean validated =
                effectiveCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        boolean captivePortal =
                effectiveCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        // The network counts as metered whenever it lacks NOT_METERED.
        boolean metered = !effectiveCaps.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // A zero or negative bandwidth is treated as unknown: it writes no key below and never
        // lowers the quality.
        int downstreamKbps = effectiveCaps.getLinkDownstreamBandwidthKbps();
        int upstreamKbps = effectiveCaps.getLinkUpstreamBandwidthKbps();
        Integer signalStrength = null;
        // getSignalStrength is only called on API 29 (Q) and later. Dropping the unspecified value
        // leaves signalStrength null, so it plays no part in weakSignal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                int value = effectiveCaps.getSignalStrength();
                if (value != NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED) {
                    signalStrength = value;
                }
            } catch (Exception ignored) {
            }
        }

        String generation = null;
        // Generation is derived only for cellular networks, first from the NetworkInfo subtype
        // constant and, when that constant is unmapped, from the subtype name through
        // classifyGeneration.
        if (effectiveCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && effectiveNetwork != null) {
            try {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(effectiveNetwork);
                if (networkInfo != null) {
                    int subtype = networkInfo.getSubtype();
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            generation = GEN_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            generation = GEN_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            generation = GEN_4G;
                            break;
                        default:
                            // The NR subtype is matched only on Q and later. On older releases an
                            // NR network falls back to the name check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    && subtype == TelephonyManager.NETWORK_TYPE_NR) {
                                generation = GEN_5G;
                            }
                            break;
                    }
                    if (generation == null) {
                        generation = classifyGeneration(networkInfo.getSubtypeName());
                    }
                }
            } catch (Exception ignored) {
            }
        }

        tags.put(PROP_TRANSPORT, transport);
        tags.put(PROP_VALIDATED, Boolean.toString(validated));
        // In tags: the generation for cellular when known, "wifi" for Wi-Fi, otherwise
        // absent. extras gets only the cellular value.
        if (CELLULAR.equals(transport) && !TextUtils.isEmpty(generation)) {
            tags.put(PROP_GENERATION, generation);
        } else if (WIFI.equals(transport)) {
            tags.put(PROP_GENERATION, WIFI);
        }
        // These extras describe the effective network, which can differ from the active network
        // while a VPN is active.
        extras.put(PROP_INTERNET, Boolean.toString(hasInternet));
        extras.put(PROP_CAPTIVE_PORTAL, Boolean.toString(captivePortal));
        extras.put(PROP_METERED, Boolean.toString(metered));
        // Example: a downstream value of 0 writes no key, while 1500 writes "1500".
        if (downstreamKbps > 0) {
            extras.put(PROP_DOWNSTREAM_KBPS, Integer.toString(downstreamKbps));
        }
        if (upstreamKbps > 0) {
            extras.put(PROP_UPSTREAM_KBPS, Integer.toString(upstreamKbps));
        }
        if (signalStrength != null) {
            extras.put(PROP_SIGNAL_STRENGTH, Integer.toString(signalStrength));
        }
        if (!TextUtils.isEmpty(generation)) {
            extras.put(PROP_GENERATION, generation);
        }

        String quality;
        // The checks run in order: missing internet, captive portal, unvalidated, and only then a
        // speed-based rating for validated networks.
        if (!hasInternet) {
            quality = OFFLINE;
        } else if (captivePortal) {
            quality = CAPTIVE;
        } else if (!validated) {
            quality = UNVALIDATED;
        } else {
            // Negative values are dBm (Wi-Fi RSSI), weak at -80 or below; other values up to 4 are
            // weak at 1 or below; larger values are weak at 25 or below. So 3 is not weak, 20 is
            // weak, 30 is not, -60 is not and -90 is weak.
            boolean weakSignal = signalStrength != null
                    && (signalStrength < 0 ? signalStrength <= -80
                            : signalStrength <= 4 ? signalStrength <= 1 : signalStrength <= 25);
            if (CELLULAR.equals(transport)) {
                // On cellular, 2g or less than 400 kbps is poor, and 3g, less than 3000 kbps or a
                // weak signal is fair. For example, LTE at 2500 kbps is fair, and LTE with unknown
                // bandwidth and signal 3 is good.
                if (GEN_2G.equals(generation)
                        || (downstreamKbps > 0 && downstreamKbps < 400)) {
                    quality = POOR;
                } else if (GEN_3G.equals(generation)
                        || (downstreamKbps > 0 && downstreamKbps < 3000)
                        || weakSignal) {
                    quality = FAIR;
                } else {
                    quality = GOOD;
                }
            } else {
                // Non-cellular networks are never rated poor. Wi-Fi at 800 kbps is fair, and Wi-Fi
                // at -60 with unknown bandwidth is good.
                quality = (downstreamKbps > 0 && downstreamKbps < 1000) || weakSignal
                        ? FAIR
                        : GOOD;
            }
        }
        tags.put(PROP_QUALITY, quality);

        // Example: cellular 4g at 20000 kbps, signal -70, validated, SIM country us gives
        // "cellular 4g, quality=good, validated=true, down=20000kbps, signal=-70, sim=us".
        StringBuilder summary =
                new StringBuilder(transport);
        if (!TextUtils.isEmpty(generation) && !WIFI.equals(generation)) {
            summary.append(' ').append(generation);
        }
        summary.append(", quality=").append(quality);
        summary.append(", validated=").append(validated);
        if (captivePortal) {
            summary.append(", captive");
        }
        if (downstreamKbps > 0) {
            summary.append(", down=").append(downstreamKbps).append("kbps");
        }
        if (signalStrength != null) {
            summary.append(", signal=").append(signalStrength);
        }
        extras.put(PROP_SUMMARY, summary.toString());
        // The SIM country is read back from tags, where the telephony step stored it, and appended
        // with a second put on the same summary key.
        String simCountry = tags.get(PROP_SIM_COUNTRY);
        if (!TextUtils.isEmpty(simCountry)) {
            extras.put(PROP_SUMMARY, extras.get(PROP_SUMMARY) + ", sim=" + simCountry);
        }
        // The snapshot is built last so that it contains every key written above.
        writeSnapshot();
    }
}
