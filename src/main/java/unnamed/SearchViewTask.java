/*
 * Deferred SearchView action. Kind 0 calls view.m(); every other kind passes null to the view's T
 * adapter through b, but only when T is an ea0.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

public final class SearchViewTask implements Runnable {
    public final int kind;
    public final SearchView view;
    
  public SearchViewTask(SearchView view, int kind) {
    this.kind = kind;
    this.view = view;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0 -> {
        view.m();
      }
      default -> {
        var adapter = view.T;
        if (adapter instanceof ea0) {
          adapter.b(null);
        }
      }
    }
  }
}
