/*
 * Base class for a context entry that acts as a context set of one element. It returns its own
 * key, and it folds by applying the operation once to itself. Combining, lookup and key removal
 * are delegated to Helpers.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class ContextElement implements ContextEntry
{
   public final ContextKey key;

   @Override
   public final ContextKey getKey()
   {
      return this.key;
   }

   @Override
   public final ContextSet plus(ContextSet context)
   {
      return Helpers.plusContext(this, context);
   }

   @Override
   public ContextEntry get(ContextKey key)
   {
      return Helpers.getContextElement(this, key);
   }

   @Override
   public final Object fold(Object initial, Function2 operation)
   {
      return operation.invoke(initial, this);
   }

   @Override
   public ContextSet minusKey(ContextKey key)
   {
      return Helpers.minusContextKey(this, key);
   }

   public ContextElement(ContextKey key)
   {
      this.key = key;
   }
}
