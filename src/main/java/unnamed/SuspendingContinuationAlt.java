/*
 * Continuation that resumes through SuspendRunner.runSuspending, passing itself after it has
 * stored the result and set the sign bit of label.
 */
package unnamed;

public final class SuspendingContinuationAlt extends BaseContinuation {
    public final SuspendRunner owner;
    public int label;
    public Object result;

    public SuspendingContinuationAlt(final SuspendRunner callable, final BaseContinuation completion) {
        super(completion);
        this.owner = callable;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        final Object outcome = SuspendRunner.runSuspending(this.owner, this);
        // The suspension marker is returned unchanged, and any other outcome is wrapped in
        // CompletedResult, so a caller sees either the marker or a wrapped value.
        if (outcome == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new CompletedResult(outcome);
    }
}
