/*
 * Gathers diagnostics from two sources: the app's LogDataStore file, and the device logcat read
 * through child processes. getLogs returns the newest lines of the store file. getRecentGoLogTail
 * prefers a logcat tail and falls back to filtered store lines. readVpnLogs dumps selected logcat
 * tags, and syncGoLogFromLogcat copies new lines of one tag into the store. File access runs under
 * the LogDataStore class lock, and recentLogs is a shared de-duplication set guarded by its own
 * monitor.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public abstract class LogUtils
{
   public static volatile Thread logThread;
   /**
    * Root java.util.logging logger; the static block sets it to Level.ALL so it filters out no
    * level itself.
    */
   public static final Logger rootLogger = LogManager.getLogManager().getLogger("");
   public static volatile boolean logEnabled = false;
   public static volatile boolean logCapturing = false;
   /**
    * Insertion-ordered set of lines already copied into the store by syncGoLogFromLogcat; its
    * first element is always the oldest, which makes eviction cheap.
    */
   public static final LinkedHashSet recentLogs = new LinkedHashSet();

   static
   {
      try
      {
         rootLogger.setLevel(Level.ALL);
      }
      catch(Exception e)
      {
         Log.e("fy", "Failed to configure root logger", e);
      }
   }

   public static void clearLogs(Context context)
   {
      LogDataStore store = LogDataStore.getInstance(context);
      store.getClass();
      try
      {
         // Uses the same class lock as getLogs, so truncation cannot interleave with a read of the
         // file.
         synchronized(LogDataStore.class)
         {
            File logFile = store.getLogFile();
            if(logFile.exists())
            {
               // Opening a FileOutputStream without append truncates the file to zero length;
               // closing it at once leaves the file empty.
               new FileOutputStream(logFile).close();
            }
         }
      }
      catch(Exception e)
      {
         Log.e("LogDataStore", "clearLogs failed", e);
      }
      try
      {
         // logcat -c clears the device log buffer. The process is not waited on, and a failure
         // here is only logged.
         Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
      }
      catch(Exception e)
      {
         Log.e("fy", "Failed to clear logcat", e);
      }
   }

   public static ArrayList getLogs(Context context, int maxLines)
   {
      ArrayList subArrayList;
      LogDataStore store = LogDataStore.getInstance(context);
      store.getClass();
      try
      {
         synchronized(LogDataStore.class)
         {
            ArrayList logsArrayList = LogDataStore.readLines(store.getLogFile());
            if(!logsArrayList.isEmpty())
            {
               // Start of the tail. With 500 lines and maxLines 80, copying begins at index 420.
               // When maxLines exceeds the size, Math.max pins the start at 0 and every line is
               // returned.
               int index = Math.max(0, logsArrayList.size() - maxLines);
               subArrayList = new ArrayList();
               for(; index < logsArrayList.size(); index++)
                  subArrayList.add((String) logsArrayList.get(index));
               return subArrayList;
            }
         }
         // Reached when the file holds no lines. The empty, failing and successful paths all
         // return a list, never null.
         subArrayList = new ArrayList();
      }
      catch(Exception e)
      {
         Log.e("LogDataStore", "getLogs failed", e);
         subArrayList = new ArrayList();
      }
      return subArrayList;
   }

   public static String getRecentGoLogTail(Context context)
   {
      // Window of the last 40 kept lines; once it is full, each new line pushes out the oldest.
      ArrayDeque logDeque = new ArrayDeque(40);
      try
      {
         int tailLines = Math.max(200, 200);
         // -d dumps and exits, -t keeps the last 200 entries, -s silences every tag except the
         // listed ones, and -v time prefixes timestamps.
         ProcessBuilder pb = new ProcessBuilder(new String[]{
            "logcat", "-d", "-t", String.valueOf(tailLines), "-s", "GoLog:V", "cymetix:I", "-v", "time"
         });
         // stderr is merged into stdout, so error text comes through the same reader.
         Process process = pb.redirectErrorStream(true).start();
         try(BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
         {
            for(;;)
            {
               String line = reader.readLine();
               if(line == null)
                  break;
               String trimmed = line.trim();
               // Blank lines and logcat's buffer separator lines are not counted.
               if(trimmed.isEmpty() || trimmed.startsWith("--------- beginning of"))
                  continue;
               // With 45 usable lines, the first 5 are evicted and the last 40 remain.
               if(logDeque.size() == 40)
               {
                  logDeque.removeFirst();
               }
               logDeque.addLast(trimmed);
            }
         }
         process.destroy();
      }
      catch(Exception e)
      {
         Log.w("fy", "getRecentGoLogTail logcat failed", e);
      }
      ArrayList resultLines = new ArrayList(logDeque);
      // Fallback when logcat yielded nothing. It reads the last 160 store lines (the larger of 160
      // and 80) and keeps those that match the tag or error markers.
      if(resultLines.isEmpty() && context != null)
      {
         ArrayList rawFallback = getLogs(context, Math.max(40 * 4, 80));
         ArrayList filtered = new ArrayList();
         for(String entry : (ArrayList<String>) rawFallback)
         {
            if(entry == null || entry.isEmpty())
               continue;
            String low = entry.toLowerCase(Locale.US);
            // The GoLog match is case-sensitive; the other markers are checked against the
            // lower-cased line.
            if(entry.contains("GoLog") || low.contains("cymetix") || low.contains("err=") || low.contains("remote device"))
            {
               filtered.add(entry);
            }
         }
         // Keeps only the newest 40 matches, the same size as the logcat window.
         if(filtered.size() > 40)
            filtered = new ArrayList(filtered.subList(filtered.size() - 40, filtered.size()));
         resultLines = filtered;
      }
      // An empty string, not null, means no lines were found; lines are joined with single
      // newlines and no trailing one.
      if(resultLines.isEmpty())
         return "";
      StringBuilder result = new StringBuilder();
      for(int i = 0; i < resultLines.size(); i++)
      {
         if(i > 0)
            result.append('\n');
         result.append((String) resultLines.get(i));
      }
      return result.toString();
   }

   public static ArrayList readVpnLogs(int maxLines)
   {
      ArrayList logsList = new ArrayList();
      try
      {
         // Dumps the buffer once for the listed tags; the single-string exec splits the command on
         // whitespace.
         Process logProcess = Runtime.getRuntime().exec("logcat -d -s VpnTunnel:I VpnTunnelService:I VpnTunnelStore:I cymetix:I GoLog:V");
         BufferedReader reader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()));
         try
         {
            int lineCount = 0;
            while(true)
            {
               String line = reader.readLine();
               // Stops at the end of output or after maxLines lines, so the first maxLines lines
               // of the dump are returned. maxLines 0 gives an empty list.
               if(line == null || lineCount >= maxLines)
               {
                  return logsList;
               }
               logsList.add(line);
               lineCount++;
            }
         }
         finally
         {
            // Runs even when reading stops early, so the reader is closed and the process
            // destroyed on every path.
            reader.close();
            logProcess.destroy();
         }
      }
      catch(Exception e)
      {
         Log.e("fy", "Failed to retrieve VPN process logs", e);
         // Returns whatever lines were collected before the failure.
         return logsList;
      }
   }

   public static void syncGoLogFromLogcat(Context context)
   {
      if(context == null)
         return;
      try
      {
         ProcessBuilder pb = new ProcessBuilder(new String[]{"logcat", "-d", "-s", "GoLog:V", "-v", "time"});
         Process process = pb.redirectErrorStream(true).start();
         // The store is looked up with the application-wide context rather than the caller's.
         Context appContext = context.getApplicationContext();
         try(BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
         {
            // Holding the set's monitor for the whole read keeps concurrent syncs from appending
            // the same line twice.
            synchronized(recentLogs)
            {
               String line;
               while((line = reader.readLine()) != null)
               {
                  String trimmed = line.trim();
                  // Lines already remembered are skipped, so repeated syncs over an overlapping
                  // dump append only new ones. A line that has been evicted can be appended again.
                  if(trimmed.isEmpty() || recentLogs.contains(trimmed))
                     continue;
                  // keep at most 500 remembered lines, dropping the oldest
                  if(recentLogs.size() >= 500)
                  {
                     // A LinkedHashSet iterates in insertion order, so this removes the oldest
                     // remembered line.
                     Iterator it = recentLogs.iterator();
                     if(it.hasNext())
                     {
                        it.next();
                        it.remove();
                     }
                  }
                  recentLogs.add(trimmed);
                  LogDataStore.getInstance(appContext).append(trimmed, true);
               }
            }
         }
         process.destroy();
      }
      catch(Throwable t)
      {
         // Throwable is caught, so even errors from the reader or the store end in a warning only.
         Log.w("fy", "syncGoLogFromLogcat failed", t);
      }
   }
}
