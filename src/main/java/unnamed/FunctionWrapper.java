/*
 * Adapts a SingleArgFunction to the ValueConsumer interface by forwarding each accepted value to
 * it. Two wrappers are equal only when they hold the very same function object, and the hash comes
 * from that function, so equal wrappers always hash alike.
 */
package unnamed;

public final class FunctionWrapper implements ValueConsumer
{
   public final SingleArgFunction function;

   public FunctionWrapper(SingleArgFunction function)
   {
      this.function = function;
   }

   @Override
   public final void accept(Object value)
   {
      this.function.invoke(value);
   }

   public final boolean equals(Object obj)
   {
      boolean result = false;
      if((obj instanceof ValueConsumer) && (obj instanceof FunctionWrapper))
      {
         FunctionWrapper other = (FunctionWrapper) obj;
         SingleArgFunction otherFunction = other.function;
         if(this.function == otherFunction)
         {
            result = true;
         }
      }
      return result;
   }

   public final int hashCode()
   {
      return this.function.hashCode();
   }
}
