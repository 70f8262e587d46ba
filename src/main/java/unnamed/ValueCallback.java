/*
 * Callback contract: one method delivers a result value, and the other signals cancellation.
 */
package unnamed;

public abstract class ValueCallback
{
    public abstract void onResult(Object receiveValue);
    public abstract void onCancel();
}
