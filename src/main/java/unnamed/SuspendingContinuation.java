/*
 * Continuation that, when resumed, stores the result, sets the sign bit of label and re-enters the
 * owner's run, passing itself.
 */
package unnamed;

public final class SuspendingContinuation extends BaseContinuation {
    public SavedValue saved;
    public int label;
    public Object result;
    public final SuspendedRunner owner;

    public SuspendingContinuation(final SuspendedRunner callable, final Completion completion) {
        super(completion);
        this.owner = callable;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // run gets null as its first argument, so the resumed state travels only in this
        // continuation's label and result fields.
        return this.owner.run(null, this);
    }
}
