/*
 * Writer that turns written text into debug log lines under a fixed tag. Characters collect in a
 * buffer until a newline arrives, and each newline, flush or close emits the pending text as one
 * log line.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer
{
   public final StringBuilder buffer = new StringBuilder(128);
   public final String tag;

   @Override
   public final void close()
   {
      flushLine();
   }

   @Override
   public final void flush()
   {
      flushLine();
   }

   @Override
   public final void write(char[] buf, int off, int len)
   {
      for(int i = 0; i < len; ++i)
      {
         char c = buf[off + i];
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
      // Empty buffers are not logged, so blank lines and repeated flushes produce no output.
      if(sb.length() > 0)
      {
         Log.d(this.tag, sb.toString());
         sb.delete(0, sb.length());
      }
   }
}
