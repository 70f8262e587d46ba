/*
 * Extends y10 with one setter that writes a value onto a target through an iq property.
 */
package unnamed;

public interface ValueBinder extends y10 {
    void setValue(Object target, iq property, Object value);
}
