/*
 * Names two backoff strategies as an enum: exponential and linear.
 */
package unnamed;

public enum BackoffPolicy2 {
    EXPONENTIAL,
    LINEAR
}
