/*
 * Serializable holder for one mutable value; toString prints the value, or "null".
 */
package unnamed;

import java.io.Serializable;

public final class MutableValue implements Serializable
{
    @Override
    public final String toString()
    {
        return String.valueOf(this.value);
    }
    public Object value;
}
