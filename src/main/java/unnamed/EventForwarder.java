/*
 * Implements EventSource by passing each event and its int argument unchanged to the wrapped
 * EventDispatcher's dispatch method.
 */
package unnamed;

public final class EventForwarder implements EventSource {
    public final EventDispatcher delegate;

    public EventForwarder(EventDispatcher eventDispatcher) {
        this.delegate = eventDispatcher;
    }

    @Override
    public final void onEvent(Event event, int i) {
        this.delegate.dispatch(event, i);
    }
}
