/*
 * Contract that builds an Intent from an input and turns a returned Intent and result code into a
 * result object.
 */
package unnamed;

import android.content.Intent;

public abstract class IntentResultContract {
    public abstract Intent createIntent(ContractHost context, Object input);

    public abstract Object parseResult(Intent intent, int resultCode);

    public ContractOptions getFallbackOptions(ContractHost context, Object input) {
        return null;
    }
}
