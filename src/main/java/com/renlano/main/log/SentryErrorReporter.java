/*
 * Turns VPN failures into Sentry events. It does not send them right away: each of the three
 * report methods builds a JSON event and passes it to SentryVpnEventQueue. The event holds a
 * message, an enqueuedAt time, a three-part fingerprint, tags and extras, plus UploadPolicy values
 * and a tail of the Go log. deliverQueuedEvent reads that same shape back and captures it with the
 * saved scope data and the time it waited. init resolves the DSN and starts the Sentry Android SDK
 * once per process with its own cache directory. It then adds a java.util.logging handler and
 * attaches the queue. A Go log tail longer than this keeps only its last 8192 characters (see
 * putGoLogTail).
 */
package com.renlano.main.log;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renlano.main.R;

import io.sentry.IScope;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.h;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import evrobex.Evrobex;
import evrobex.PlatformError;

import unnamed.LogUtils;
import unnamed.StringUtils;
import unnamed.UploadPolicy;

public final class SentryErrorReporter {
    private static final String TAG = "SentryErrorReporter";
    private static final int GOLOG_TAIL_LINES = 40;
    /**
     * A Go log tail longer than this keeps only its last 8192 characters (see putGoLogTail).
     */
    private static final int GOLOG_TAIL_MAX_CHARS = 8192;
    /**
     * Set after the logging handler is added to LogUtils.rootLogger, so a later registerJulHandler
     * call does not add a second handler that would report each record twice.
     */
    private static volatile boolean julHandlerRegistered;

    private SentryErrorReporter() {
    }

    /** Receives the non-empty key/value pairs of a JSON object. */
    public interface JsonStringSink {
        void put(String key, String value);
    }

    /**
     * Passes each key to the sink whose optString value is non-empty; a null object does nothing.
     * Non-string values arrive as their text, so {"a":1,"b":""} gives only put("a", "1").
     */
    private static void applyJsonMap(JSONObject json, JsonStringSink sink) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.optString(key, "");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                sink.put(key, value);
            }
        }
    }

    /**
     * Asks the queue for a flush with zero delay; what the flush does depends on
     * SentryVpnEventQueue.
     */
    public static void flushPending() {
        SentryVpnEventQueue.scheduleFlush(0L);
    }

    /**
     * Captures one event in the JSON shape the report methods build, or returns without capturing
     * if the SDK is not enabled. The message is wrapped in a VpnConnectionException and captured
     * as an exception, and the saved tags, extras and fingerprint are applied to its scope.
     */
    public static void deliverQueuedEvent(Context context, JSONObject event) {
        if (!Sentry.isEnabled()) {
            h.a("Sentry disabled");
            return;
        }
        // An event with no message still gets captured, under the text "VPN error".
        String message = event.optString("message", "VPN error");
        VpnConnectionException throwable = new VpnConnectionException(message);
        JSONObject tags = event.optJSONObject("tags");
        JSONObject extras = event.optJSONObject("extras");
        JSONArray fingerprint = event.optJSONArray("fingerprint");
        long enqueuedAt = event.optLong("enqueuedAt", 0L);
        // A missing enqueuedAt reads as 0, so queuedMs becomes the full current epoch time. An
        // enqueuedAt later than now gives 0 rather than a negative wait.
        long queuedMs = Math.max(0L, System.currentTimeMillis() - enqueuedAt);
        // The policy is read again at delivery, so the net.flush_* extras below describe the
        // network at send time. The net.* values merged in by the report methods describe it at
        // enqueue time.
        UploadPolicy policy = UploadPolicy.of(context);
        Sentry.captureException(throwable, (scope) -> {
            applyJsonMap(tags, (key, value) -> addTag(scope, key, value));
            applyJsonMap(extras, (key, value) -> addExtra(scope, key, value));
            // Empty entries are dropped, so ["vpn-connection", "connect", ""] becomes a two-part
            // fingerprint. If no entry is left, the scope keeps Sentry's default grouping.
            if (fingerprint != null && fingerprint.length() > 0) {
                java.util.List<String> parts = new ArrayList<>(fingerprint.length());
                for (int i = 0; i < fingerprint.length(); i++) {
                    String part = fingerprint.optString(i, "");
                    if (!TextUtils.isEmpty(part)) {
                        parts.add(part);
                    }
                }
                if (!parts.isEmpty()) {
                    scope.setFingerprint(parts);
                }
            }
            // Marks the event as sent later, which tells it apart from events the logging handler
            // captures directly.
            scope.setTag("sentry.deferred", "true");
            scope.setExtra("sentry.queued_ms", Long.toString(queuedMs));
            String quality = policy.tags.get("net.quality");
            if (!TextUtils.isEmpty(quality)) {
                scope.setExtra("net.flush_quality", quality);
            }
            String summary = policy.extras.get("net.summary");
            if (!TextUtils.isEmpty(summary)) {
                scope.setExtra("net.flush_summary", summary);
            }
        });
        // Blocks the calling thread for up to 15 seconds while the SDK sends what it holds.
        Sentry.flush(15000L);
        Log.i(TAG, "Delivered deferred VPN Sentry event after " + queuedMs + "ms: " + message);
    }

    /**
     * Reads the DSN from the string resource. A missing resource is logged and leaves the DSN
     * empty, and the overload then retries the same resource before giving up.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        String dsn = "";
        try {
            dsn = context.getString(R.string.sentry_dsn);
        } catch (Exception ex) {
            Log.w(TAG, "sentry_dsn string missing", ex);
        }

        init(context, dsn);
    }

    /**
     * Synchronized so two concurrent callers cannot both pass the isEnabled check and start the
     * SDK or add the logging handler twice.
     */
    public static synchronized void init(Context context, String dsn) {
        if (context == null) {
            return;
        }
        // The SDK options and the queue get the application context rather than the Activity or
        // Service passed in.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext()
                : context;
        String trimmed = dsn == null ? "" : dsn.trim();
        // An empty or blank argument falls back to the resource; a failure reading it is ignored
        // and leaves the DSN empty.
        if (TextUtils.isEmpty(trimmed)) {
            try {
                String manifestDsn = appContext.getString(R.string.sentry_dsn);
                trimmed = manifestDsn == null ? "" : manifestDsn.trim();
            } catch (Exception ignored) {
            }
        }
        final String effectiveDsn = trimmed;
        // With no DSN nothing is started, and the queue is not attached either.
        if (TextUtils.isEmpty(effectiveDsn)) {
            Log.w(TAG, "Sentry DSN empty; native reporting disabled");
            return;
        }
        // A repeat call after a successful start only attaches the queue to this context; it does
        // not re-initialize the SDK or touch the handler.
        if (Sentry.isEnabled()) {
            SentryVpnEventQueue.attach(appContext);
            return;
        }

        try {
            final String release = buildRelease(appContext);
            final boolean debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // Application.getProcessName needs API 28, so older devices use "ui" both here and for
            // the short name.
            final String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? Application.getProcessName()
                    : "ui";
            // "com.renlano.main:vpn" gives "vpn"; the main process, which has no colon, and pre-P
            // devices give "ui". Each process gets its own cache directory, such as "sentry-vpn".
            final String shortProcess = processName != null && processName.contains(":")
                    ? processName.substring(processName.indexOf(':') + 1)
                    : "ui";

            SentryAndroid.init(appContext, options -> {
                options.setDsn(effectiveDsn);
                options.setRelease(release);
                options.setEnvironment("production");
                options.setSendDefaultPii(false);
                options.setAttachScreenshot(false);
                options.setAttachViewHierarchy(false);
                options.setEnableNdk(true);
                options.setFlushTimeoutMillis(15_000L);

                // Gives each process its own SDK cache directory, for example cache/sentry-vpn for
                // the ":vpn" process, so processes do not share one cache.
                options.setCacheDirPath(new java.io.File(appContext.getCacheDir(),
                        StringUtils.concat("sentry-", shortProcess)).getAbsolutePath());
                // SDK debug logging and diagnostics are switched on only for debuggable builds.
                if (debuggable) {
                    options.setDebug(true);
                    options.setDiagnosticLevel(SentryLevel.INFO);
                }

                // Options tags go on every event this process sends, including events delivered
                // from the queue.
                options.setTag("app.debuggable", Boolean.toString(debuggable));
                if (processName != null && !processName.isEmpty()) {
                    options.setTag("app.process", processName);
                }
            });
            // The handler and the queue come only after the SDK has started. If SentryAndroid.init
            // throws, the catch below logs it and neither the handler nor the queue is attached.
            registerJulHandler();
            SentryVpnEventQueue.attach(appContext);
            Log.i(TAG, "Sentry initialized");
        } catch (Exception ex) {
            Log.e(TAG, "Failed to initialize Sentry", ex);
        }
    }

    private static String buildRelease(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? pi.getLongVersionCode()
                    : pi.versionCode;
            return context.getPackageName() + "@" + pi.versionName + "+" + versionCode;
        } catch (Exception ex) {
            return context.getPackageName();
        }
    }

    /**
     * Used as the tag sink when deliverQueuedEvent replays the saved tags onto a scope.
     */
    public static void addTag(IScope scope, String key, String value) {
        scope.setTag(key, value);
    }

    /**
     * Used as the extra sink when deliverQueuedEvent replays the saved extras onto a scope.
     */
    public static void addExtra(IScope scope, String key, String value) {
        scope.setExtra(key, value);
    }

    /**
     * Builds and queues a connection-failure event; it does nothing when both error and cause are
     * null. For example, operation "connect" with code "TIMEOUT" gives fingerprint
     * [vpn-connection, connect, TIMEOUT], so repeats group together whatever their message. Any
     * exception while building is logged and the event is dropped.
     */
    public static void reportVpnConnectionError(Context context,
                                                String operation,
                                                PlatformError error,
                                                Throwable cause,
                                                String serverName,
                                                boolean wasAutoStart) {
        if (error == null && cause == null) {
            return;
        }
        try {
            // A missing error or an empty error code gives code "unknown".
            String code = (error != null && !TextUtils.isEmpty(error.getCode()))
                    ? error.getCode()
                    : "unknown";
            String message = buildVpnErrorMessage(operation, error, cause);
            String errorJson = marshalPlatformError(error);
            UploadPolicy policy = UploadPolicy.of(context);

            JSONObject event = new JSONObject();
            event.put("message", message);
            event.put("enqueuedAt", System.currentTimeMillis());
            event.put("fingerprint", new JSONArray(Arrays.asList("vpn-connection", operation, code)));

            JSONObject tags = new JSONObject();
            tags.put("vpn.operation", operation);
            tags.put("vpn.error_code", code);
            tags.put("vpn.auto_start", Boolean.toString(wasAutoStart));
            // Policy tags are merged after the event's own tags, so a policy key with the same
            // name replaces the value set above; empty policy values are skipped.
            putAll(tags, policy.tags);
            event.put("tags", tags);

            JSONObject extras = new JSONObject();
            if (!TextUtils.isEmpty(serverName)) {
                extras.put("vpn.server_name", serverName);
            }
            if (!TextUtils.isEmpty(errorJson)) {
                extras.put("vpn.error_json", errorJson);
            }
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                extras.put("vpn.error_message", error.getMessage());
            }
            String causeStack = stackTraceOf(cause);
            if (!TextUtils.isEmpty(causeStack)) {
                extras.put("vpn.cause_stack", causeStack);
            }
            putAll(extras, policy.extras);
            // Runs last and adds vpn.golog_tail only when a non-empty tail can be read.
            putGoLogTail(context, extras);
            event.put("extras", extras);

            // The event is only queued here; it reaches Sentry when deliverQueuedEvent is called
            // for it.
            SentryVpnEventQueue.enqueue(context, event);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to report VPN error to Sentry", ex);
        }
    }

    /**
     * Like reportVpnConnectionError, but a bare reason is enough to report, and there is no
     * auto_start tag. It returns early only when error, cause and reason are all missing.
     */
    public static void reportVpnHealthFailure(Context context,
                                              String operation,
                                              PlatformError error,
                                              Throwable cause,
                                              String reason,
                                              String serverName) {
        if (error == null && cause == null && TextUtils.isEmpty(reason)) {
            return;
        }
        try {
            // The code falls back to "exception" when a cause exists, and to "unhealthy" when
            // there is only a reason. For example, reason "no traffic" alone gives code unhealthy.
            String code = (error != null && !TextUtils.isEmpty(error.getCode()))
                    ? error.getCode()
                    : cause != null ? "exception" : "unhealthy";
            String message = buildHealthErrorMessage(operation, error, cause, reason);
            String errorJson = marshalPlatformError(error);
            UploadPolicy policy = UploadPolicy.of(context);

            JSONObject event = new JSONObject();
            event.put("message", message);
            event.put("enqueuedAt", System.currentTimeMillis());
            event.put("fingerprint", new JSONArray(Arrays.asList("vpn-connection", operation, code)));

            JSONObject tags = new JSONObject();
            tags.put("vpn.operation", operation);
            tags.put("vpn.error_code", code);
            putAll(tags, policy.tags);
            event.put("tags", tags);

            JSONObject extras = new JSONObject();
            if (!TextUtils.isEmpty(serverName)) {
                extras.put("vpn.server_name", serverName);
            }
            if (!TextUtils.isEmpty(reason)) {
                extras.put("vpn.health_reason", reason);
            }
            if (!TextUtils.isEmpty(errorJson)) {
                extras.put("vpn.error_json", errorJson);
            }
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                extras.put("vpn.error_message", error.getMessage());
            }
            String causeStack = stackTraceOf(cause);
            if (!TextUtils.isEmpty(causeStack)) {
                extras.put("vpn.cause_stack", causeStack);
            }
            putAll(extras, policy.extras);
            putGoLogTail(context, extras);
            event.put("extras", extras);

            SentryVpnEventQueue.enqueue(context, event);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to report VPN health failure to Sentry", ex);
        }
    }

    /**
     * Reports a failed sstest from a verify result map. Each field goes through stringField, so a
     * null map still produces an event with stage "unknown". For example, stage "handshake",
     * nativeResponse "403" and no ping give "VPN sstest failed [handshake] native=403", operation
     * tag "sstest.handshake" and fingerprint [vpn-connection, sstest, handshake].
     */
    public static void reportVpnVerifyFailure(Context context, Map<String, ?> verifyOutput) {
        try {
            String stage = stringField(verifyOutput, "stage", "unknown");
            String nativeResponse = stringField(verifyOutput, "nativeResponse", "");
            String ping = stringField(verifyOutput, "ping", "");
            String authHint = stringField(verifyOutput, "authHint", "");
            String server = stringField(verifyOutput, "servercountry", "");
            String serverPort = stringField(verifyOutput, "serverport", "");
            String serverScheme = stringField(verifyOutput, "serverscheme", "");
            String serverIp = stringField(verifyOutput, "serverip", "");

            String code = TextUtils.isEmpty(stage) ? "unknown" : stage;
            String message = "VPN sstest failed [" + code + "]"
                    + (TextUtils.isEmpty(nativeResponse) ? "" : " native=" + nativeResponse)
                    + (TextUtils.isEmpty(ping) ? "" : " ping=" + ping);

            UploadPolicy policy = UploadPolicy.of(context);

            JSONObject event = new JSONObject();
            event.put("message", message);
            event.put("enqueuedAt", System.currentTimeMillis());
            event.put("fingerprint", new JSONArray(Arrays.asList("vpn-connection", "sstest", code)));

            JSONObject tags = new JSONObject();
            tags.put("vpn.operation", "sstest." + code);
            tags.put("vpn.error_code", code);
            // Country and scheme go into tags, which Sentry indexes for search; port, IP and the
            // raw responses go into extras.
            if (!TextUtils.isEmpty(server)) {
                tags.put("vpn.server_country", server.toLowerCase());
            }
            if (!TextUtils.isEmpty(serverScheme)) {
                tags.put("vpn.server_scheme", serverScheme);
            }
            putAll(tags, policy.tags);
            event.put("tags", tags);

            JSONObject extras = new JSONObject();
            if (!TextUtils.isEmpty(serverPort)) {
                extras.put("vpn.server_port", serverPort);
            }
            if (!TextUtils.isEmpty(serverIp)) {
                extras.put("vpn.server_ip", serverIp);
            }
            if (!TextUtils.isEmpty(nativeResponse)) {
                extras.put("vpn.native_response", nativeResponse);
            }
            if (!TextUtils.isEmpty(ping)) {
                extras.put("vpn.ping", ping);
            }
            if (!TextUtils.isEmpty(authHint)) {
                extras.put("vpn.auth_hint", authHint);
            }
            putAll(extras, policy.extras);
            putGoLogTail(context, extras);
            event.put("extras", extras);

            SentryVpnEventQueue.enqueue(context, event);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to report VPN verify failure to Sentry", ex);
        }
    }

    /**
     * When an error is present, only its code and message are used and the cause is ignored. For
     * example, code "E1" with message "refused" gives "VPN connect failed [E1]: refused". With no
     * error, a cause message "timeout" gives "VPN connect failed: timeout".
     */
    private static String buildVpnErrorMessage(String operation,
                                               PlatformError error,
                                               Throwable cause) {
        StringBuilder message = new StringBuilder("VPN ").append(operation).append(" failed");
        if (error != null) {
            if (!TextUtils.isEmpty(error.getCode())) {
                message.append(" [").append(error.getCode()).append("]");
            }
            if (!TextUtils.isEmpty(error.getMessage())) {
                message.append(": ").append(error.getMessage());
            }
            return message.toString();
        }
        if (cause != null && !TextUtils.isEmpty(cause.getMessage())) {
            message.append(": ").append(cause.getMessage());
        }
        return message.toString();
    }

    /**
     * With neither an error nor a cause, the reason follows the operation directly. Otherwise the
     * reason is appended only when the error has no message and the cause is missing or has no
     * message. For example, an error with only code "X" and reason "dns" gives "VPN probe failed
     * [X]: dns".
     */
    private static String buildHealthErrorMessage(String operation,
                                                  PlatformError error,
                                                  Throwable cause,
                                                  String reason) {
        if (error == null && cause == null) {
            return "VPN " + operation + " failed: " + reason;
        }
        String message = buildVpnErrorMessage(operation, error, cause);
        if (TextUtils.isEmpty(reason)) {
            return message;
        }
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            return message;
        }
        if (cause != null && !TextUtils.isEmpty(cause.getMessage())) {
            return message;
        }
        return message + ": " + reason;
    }

    /**
     * Returns the full printed trace, including any "Caused by" sections, or null for a null or
     * blank trace, so callers can skip the extra.
     */
    private static String stackTraceOf(Throwable error) {
        if (error == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        error.printStackTrace(printWriter);
        String trace = writer.toString().trim();
        return trace.isEmpty() ? null : trace;
    }

    private static void putGoLogTail(Context context, JSONObject extras) {
        try {
            String tail = LogUtils.getRecentGoLogTail(context);
            if (TextUtils.isEmpty(tail)) {
                return;
            }
            // Keeps the newest output: a 10000-character tail loses its first 1808 characters.
            if (tail.length() > GOLOG_TAIL_MAX_CHARS) {
                tail = tail.substring(tail.length() - GOLOG_TAIL_MAX_CHARS);
            }
            extras.put("vpn.golog_tail", tail);
        } catch (Exception ex) {
            // Collector issues should not block event upload.
        }
    }

    /**
     * Skips null and empty values; a put that throws is ignored, so one bad entry does not stop
     * the rest.
     */
    private static void putAll(JSONObject target, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            try {
                target.put(entry.getKey(), entry.getValue());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Tries three forms in turn: the Evrobex JSON encoding, then error(), then toString(). A null
     * error gives null, so the vpn.error_json extra is left out.
     */
    private static String marshalPlatformError(PlatformError error) {
        if (error == null) {
            return null;
        }
        try {
            return Evrobex.marshalJSONString(error);
        } catch (Exception ignored) {
            try {
                return error.error();
            } catch (Exception ignoredToo) {
                return error.toString();
            }
        }
    }

    /**
     * Trims the value's String.valueOf text and treats an empty result or the literal "null" as
     * missing. For example, " 42 " gives "42", while "null" gives the default.
     */
    private static String stringField(Map<String, ?> data, String key, String defaultValue) {
        if (data == null) {
            return defaultValue;
        }
        Object value = data.get(key);
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty() || "null".equals(text)) {
            return defaultValue;
        }
        return text;
    }

    /**
     * Sends java.util.logging records from LogUtils.rootLogger to Sentry. Records below WARNING
     * are ignored. SEVERE records with a throwable become exceptions, and SEVERE records with only
     * a message become ERROR messages. Other records with text become breadcrumbs. It relies on
     * the synchronized init for its check-then-set on the flag.
     */
    private static void registerJulHandler() {
        if (julHandlerRegistered) {
            return;
        }
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Records logged before the SDK starts are dropped rather than buffered.
                if (record == null || !Sentry.isEnabled()) {
                    return;
                }
                if (record.getLevel().intValue() < Level.WARNING.intValue()) {
                    return;
                }
                // A failure inside Sentry is swallowed so it does not propagate into the code that
                // was logging.
                try {
                    String message = record.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    // Records from loggers whose name contains VpnTunnelService never become
                    // events, even at SEVERE. A non-empty message is only kept as a breadcrumb.
                    if (record.getLoggerName() != null
                            && record.getLoggerName().contains("VpnTunnelService")) {
                        if (!message.isEmpty()) {
                            Sentry.addBreadcrumb(message);
                        }
                        return;
                    }
                    // A SEVERE record with a throwable is captured with the throwable's stack, and
                    // its log message is not sent.
                    if (record.getThrown() != null && record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                        Sentry.captureException(record.getThrown());
                        return;
                    }
                    if (!message.isEmpty()) {
                        if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                            Sentry.captureMessage(message, SentryLevel.ERROR);
                        } else {
                            Sentry.addBreadcrumb(message);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Nothing is buffered here, so flush and close have nothing to do.
            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        LogUtils.rootLogger.addHandler(handler);
        julHandlerRegistered = true;
    }

    /**
     * The stack trace of this exception is taken where deliverQueuedEvent creates it, not where
     * the failure happened; the original trace travels in the vpn.cause_stack extra.
     */
    public static final class VpnConnectionException extends Exception {
        public VpnConnectionException(String message) {
            super(message);
        }
    }
}
