/*
 * Passes focus changes on to the focus listener held in the search view's P field, if one is set.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchFocusForwarder implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchFocusForwarder(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchView searchView = this.searchView;
        View.OnFocusChangeListener onFocusChangeListener = searchView.P;
        if (onFocusChangeListener != null) {
            // The search view itself, not the view whose focus changed, is reported as the source.
            onFocusChangeListener.onFocusChange(searchView, hasFocus);
        }
    }
}
