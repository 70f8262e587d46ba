/*
 * Builds a static int lookup table whose size is the length of the values array returned by
 * EnumSupport.valuesOf(9), and fills nine slots with fixed codes. Each store has its own catch of
 * NoSuchFieldError. Any slot that is not assigned keeps Java's default 0.
 */
package unnamed;

public abstract class SwitchMapping
{
   public static final int[] mapping;

   static
   {
      int[] table = new int[EnumSupport.valuesOf(9).length];
      try
      {
         table[0] = 1;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[1] = 2;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[6] = 3;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[2] = 4;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[3] = 5;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[4] = 6;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[5] = 7;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[7] = 8;
      }
      catch(NoSuchFieldError ignored) {}
      try
      {
         table[8] = 9;
      }
      catch(NoSuchFieldError ignored) {}
      mapping = table;
   }
}
