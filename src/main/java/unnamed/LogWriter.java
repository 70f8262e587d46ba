package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer
{
   public final StringBuilder buffer = new StringBuilder(128);
   public final String tag;

   @Override // java.io.Closeable
   public final void close()
   {
      flushLine();
   }

   @Override // java.io.Writer, java.io.Flushable
   public final void flush()
   {
      flushLine();
   }

   @Override // java.io.Writer
   public final void write(char[] cArr, int i, int i2)
   {
      for(int i3 = 0; i3 < i2; ++i3)
      {
         char c = cArr[i + i3];
         // A newline flushes the current line and is never stored itself.
         if(c == '\n')
         {
            flushLine();
         }
         else
         {
            this.buffer.append(c);
         }
      }
   }

   public LogWriter()
   {
      this.tag = "FragmentManager";
   }

   public final void flushLine()
   {
      StringBuilder sb = this.buffer;
      // An empty buffer logs nothing, so blank lines and repeated flushes add no entries.
      if(sb.length() > 0)
      {
         Log.d(this.tag, sb.toString());
         sb.delete(0, sb.length());
      }
   }
}
