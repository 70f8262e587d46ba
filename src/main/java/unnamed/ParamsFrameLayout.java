/*
 * FrameLayout base class whose subclasses must define how the given layout params are applied.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class ParamsFrameLayout extends FrameLayout
{
   public abstract void applyLayoutParams(LayoutParams layoutParams);

   protected ParamsFrameLayout(Context context)
   {
      super(context);
   }
}
