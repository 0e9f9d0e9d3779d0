/*
 * Base fragment that caches child view lookups by id for the current view and drops the cache when
 * the view is destroyed; subclasses supply a title.
 */
package jp.evralin.dandoliworks.view.common.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public abstract class BaseViewFragment extends Fragment {
    private HashMap viewCache;

    public View findViewById2(int id){
        if (this.viewCache == null){
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // While the fragment has no view, this returns null without caching anything.
        if (view == null){
            View rootView = this.getView();
            if (rootView == null){
                return (View)null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public abstract String getTitle();

    public final void printError(Throwable error){
        error.printStackTrace();
    }

    public void clearViews(){
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Clearing here stops views from a destroyed hierarchy being returned after the fragment
     * builds a new view.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        this.clearViews();
    }
}
