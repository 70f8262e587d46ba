/*
 * Two backoff strategies carrying numeric ids, with one shared Dispatcher instance.
 */
package unnamed;

public enum BackoffPolicy {
    EXPONENTIAL(0),
    LINEAR(1);

    public static final Dispatcher SHARED = new Dispatcher(21);
    public final int policyId;

    BackoffPolicy(int policyId) {
        this.policyId = policyId;
    }
}
