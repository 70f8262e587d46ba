/*
 * Input connection that gives the input method the supplied InputEditable as its editing buffer;
 * passing true to the base constructor makes it a full editor.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public final class EditableInputConnection extends BaseInputConnection
{
   public final InputEditable editable;

   @Override
   public final Editable getEditable()
   {
      return this.editable;
   }

   public EditableInputConnection(View view, InputEditable editable)
   {
      super(view, true);
      this.editable = editable;
   }
}
