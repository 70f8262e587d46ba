/*
 * A contract with attach and detach steps plus per-id handles and release calls.
 */
package unnamed;

public interface FlutterViewListener {

    void attach(io.flutter.view.b bridge);

    boolean handles(int id);

    void release(int id);

    void detach();
}
