/*
 * Producer whose invoke result depends on index. Index 0 resolves a CallbackSource through
 * CallbackUtils, and any other index builds a BigInteger from a source split into three parts.
 */
package unnamed;

import java.math.BigInteger;

public final class ValueProducer extends LambdaBase implements Producer0 {
    public final int index;
    public final Object value;

    public ValueProducer(final int index, final Object value) {
        super(0);
        this.index = index;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        final int index = this.index;
        final Object value = this.value;
        switch (index) {
            case 0:
                return CallbackUtils.resolve((CallbackSource) value);
            default:
                // Joins the three 32-bit parts into one number, highest part first.
                final BigIntegerSource bigIntegerSource = (BigIntegerSource) value;
                // Each shift moves the value built so far up 32 bits before the next part is ORed
                // in. For example, high=1, middle=2, low=3 gives 2^64 + 2·2^32 + 3.
                return BigInteger.valueOf(bigIntegerSource.high).shiftLeft(32)
                        .or(BigInteger.valueOf(bigIntegerSource.middle)).shiftLeft(32)
                        .or(BigInteger.valueOf(bigIntegerSource.low));
        }
    }
}
