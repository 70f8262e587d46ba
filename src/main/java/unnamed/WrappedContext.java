/*
 * Final subclass of WrapperBase that only passes a ContextHolder to the parent constructor.
 */
package unnamed;

public final class WrappedContext extends WrapperBase {

    public WrappedContext(final ContextHolder holder) {
        super(holder);
    }
}
