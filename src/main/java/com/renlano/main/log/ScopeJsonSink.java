/*
 * Routes each key/value pair given to put into one Sentry scope: a selector of 0 sends it to
 * SentryErrorReporter.addTag, and any other selector value sends it to addExtra.
 */
package com.renlano.main.log;

import io.sentry.IScope;

public final class ScopeJsonSink implements SentryErrorReporter.JsonStringSink {

    public final int selector;
    public final IScope scope;

    public ScopeJsonSink(IScope scope, int selector) {
        this.selector = selector;
        this.scope = scope;
    }

    @Override
    public void put(String key, String value) {
        switch (selector) {
            case 0:
                SentryErrorReporter.addTag(scope, key, value);
                return;
            default:
                SentryErrorReporter.addExtra(scope, key, value);
                return;
        }
    }
}
