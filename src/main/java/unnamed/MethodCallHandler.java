/*
 * Message handler that sends an incoming call to one VpnApi operation, chosen by the kind given at
 * construction. Arguments arrive by position in an ArrayList and are cast to the types each
 * operation expects. Each branch replies once, with a one-element list holding the result or with
 * the list from Helpers.wrapError when the call throws.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;

public final class MethodCallHandler implements MessageHandler {

    public final int kind;
    public final VpnApi service;

    public MethodCallHandler(VpnApi api, int kind) {
        this.kind = kind;
        this.service = api;
    }

    @Override
    public final void onMessage(Object message, Reply reply) {
        VpnApi api = this.service;
        switch (this.kind) {
            case 0:
                ArrayList applyLegacyVpnSettings = new ArrayList();
                ArrayList list = (ArrayList)message;
                // Element 0 is the config string. A missing element or a wrong type throws here,
                // outside the try, so no reply is sent.
                String incomingConfig = (String)list.get(0);
                try {
                    applyLegacyVpnSettings.add(0, api.applyLegacyVpnSettings(incomingConfig));
                } catch (Throwable err) {
                    // Any Throwable replaces the result list, so callers always get the same reply
                    // shape.
                    applyLegacyVpnSettings = Helpers.wrapError(err);
                }
                reply.send(applyLegacyVpnSettings);
                return;
            case 1:
                ArrayList parseConfig = new ArrayList();
                ArrayList list2 = (ArrayList)message;
                String configMode = (String)list2.get(0);
                // Positions: 0 is the mode, 1 the config map, 2 the required-mode flag.
                Map configMap = (Map)list2.get(1);
                Boolean requireModeBoolean = (Boolean)list2.get(2);
                try {
                    parseConfig.add(0, api.parseConfig(configMode, configMap, requireModeBoolean));
                } catch (Throwable err) {
                    parseConfig = Helpers.wrapError(err);
                }
                reply.send(parseConfig);
                return;
            case 2:
                ArrayList activateOutbound = new ArrayList();
                ArrayList list3 = (ArrayList)message;
                String targetTag = (String)list3.get(0);
                Boolean fallbackBoolean = (Boolean)list3.get(1);
                // Positions: 0 is the target tag, 1 the fallback flag, 2 the selector group, 3 the
                // URL-test group.
                SelectorGroup selector = (SelectorGroup)list3.get(2);
                UrlTestGroup urlTestGroup = (UrlTestGroup)list3.get(3);
                try {
                    activateOutbound.add(0, api.activateOutbound(targetTag, fallbackBoolean, selector, urlTestGroup));
                } catch (Throwable err) {
                    activateOutbound = Helpers.wrapError(err);
                }
                reply.send(activateOutbound);
                return;
            case 3:
                // Takes no arguments; the message is not read.
                ArrayList cleanUp = new ArrayList();
                try {
                    cleanUp.add(0, api.cleanUp());
                } catch (Throwable err) {
                    cleanUp = Helpers.wrapError(err);
                }
                reply.send(cleanUp);
                return;
            // Any kind other than 0 to 3 broadcasts a close intent through the API's app context.
            default:
                ArrayList closeService = new ArrayList();
                try {
                    ((Context) api.appContext).sendBroadcast(new Intent("close action"));
                    // On success the reply is a one-element list holding null, because the
                    // broadcast yields no value.
                    closeService.add(0, null);
                } catch (Throwable err) {
                    closeService = Helpers.wrapError(err);
                }
                reply.send(closeService);
                return;
        }
    }
}
