package unnamed;

import android.widget.FrameLayout;

public abstract class ParamsFrameLayout extends FrameLayout
{
   public abstract void applyLayoutParams(LayoutParams layoutParams);

   protected ParamsFrameLayout()
   {
      // The FrameLayout is constructed with a null Context.
      super(null);
   }
}
