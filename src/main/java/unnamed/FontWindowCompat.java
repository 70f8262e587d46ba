/*
 * Static wrappers around newer Android platform calls for fonts, text shaping, rounded screen
 * corners, expedited jobs and surface transactions. Callers can reach all of them through one
 * class.
 */
package unnamed;

import android.app.job.JobInfo;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class FontWindowCompat
{
   public static Font.Builder newFontBuilder(Font font)
   {
      return new Font.Builder(font);
   }

   public static Font getGlyphFont(PositionedGlyphs positionedGlyphs)
   {
      // Takes the font of glyph index 0, so the shaped run must hold at least one glyph.
      return positionedGlyphs.getFont(0);
   }

   /**
    * Shapes one space character (range 0 to 1, context 0 to 1) left-to-right at the origin. The
    * result carries the font the paint would choose for a space.
    */
   public static PositionedGlyphs shapeSpaceRun(Paint paint)
   {
      return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
   }

   public static RoundedCorner bottomLeftCorner(WindowInsets windowInsets)
   {
      // getRoundedCorner returns null when that corner is not rounded.
      return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
   }

   public static RoundedCorner bottomRightCorner(WindowInsets windowInsets)
   {
      return windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
   }

   public static void setExpedited(JobInfo.Builder builder)
   {
      // Asks the job scheduler to treat the job as expedited; this builder method is only
      // available on recent API levels.
      builder.setExpedited(true);
   }

   public static void applyTransactionOnDraw(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction)
   {
      // The transaction is applied together with the next frame drawn for the attached surface
      // instead of immediately.
      attachedSurfaceControl.applyTransactionOnDraw(transaction);
   }

   public static RoundedCorner topLeftCorner(WindowInsets windowInsets)
   {
      return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
   }

   public static RoundedCorner topRightCorner(WindowInsets windowInsets)
   {
      return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
   }
}
