/*
 * Integer range from first to last with a step; it is empty when first is greater than last.
 */
package unnamed;

public final class IntRange extends Progression
{
   /**
    * first 1 and last 0 make this range empty.
    */
   public static final IntRange EMPTY = new IntRange(1, 0, 1);

   public IntRange(int first, int last, int step)
   {
      super(first, last, step);
   }

   public final boolean equals(Object o)
   {
      if(o instanceof IntRange)
      {
         // All empty ranges compare equal whatever their bounds; otherwise both bounds must match.
         // The step is never compared.
         if(!isEmpty() || !((IntRange) o).isEmpty())
         {
            IntRange intRange = (IntRange) o;
            if(this.first != intRange.first || this.last != intRange.last)
            {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   public final int hashCode()
   {
      if(isEmpty())
      {
         // One fixed hash for every empty range keeps hashCode consistent with equals.
         return -1;
      }
      return (this.first * 31) + this.last;
   }

   public final boolean isEmpty()
   {
      return this.first > this.last;
   }

   public final String toString()
   {
      return this.first + ".." + this.last;
   }
}
