package unnamed;

import android.content.Intent;

public abstract class IntentResultContract {
    public abstract Intent createIntent(ContractHost context, Object obj);

    public abstract Object parseResult(Intent intent, int i);

    /**
     * Returns null unless a subclass overrides it.
     */
    public ContractOptions getFallbackOptions(ContractHost context, Object obj) {
        return null;
    }
}
