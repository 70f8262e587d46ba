/*
 * Callback contract with a no-argument completion notice and an event carrying an int code and an
 * arbitrary value.
 */
package unnamed;

public interface ResultListener {
    void onComplete();

    void onEvent(int code, Object value);
}
