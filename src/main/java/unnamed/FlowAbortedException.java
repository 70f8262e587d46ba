/*
 * Cancellation that signals a flow needs no more elements; it keeps the flow in a transient field,
 * so the flow is not serialized.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortedException extends CancellationException {
    public final transient Object flow;

    public FlowAbortedException(Flow flow) {
        super("Flow was aborted, no more elements needed");
        this.flow = flow;
    }

    /**
     * Records an empty stack trace instead of capturing frames, which keeps creating and throwing
     * it cheap.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
