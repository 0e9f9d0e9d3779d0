/*
 * Binds a photo list layout that has no expressions: it finds each view once, hands them to
 * ListBindingBase, and keeps only the bookkeeping that ViewDataBinding expects. Views come from an
 * 11-slot array filled by mapBindings. The id table supplies slots 2 to 10, and the view tags
 * supply the root and the content layout in slots 0 and 1. Invalidation sets a dirty flag and
 * requests a rebind, and executeBindings only clears that flag, so hasPendingBindings reports true
 * only between the two.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.evralin.dandoliworks.R;

public class PhotoListBinding2 extends ListBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array. The private constructor's casts rely on
     * these slot numbers, so changing one side means changing the other.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.common_toolbar, 2);
        sViewsWithIds.put(R.id.site_name_view, 3);
        sViewsWithIds.put(R.id.site_report_photo_label, 4);
        sViewsWithIds.put(R.id.site_report_photo_category_label, 5);
        sViewsWithIds.put(R.id.site_photo_grid_swipe_container, 6);
        sViewsWithIds.put(R.id.site_photo_grid, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
        sViewsWithIds.put(R.id.select_photo_button_area, 9);
        sViewsWithIds.put(R.id.select_photo_button, 10);
    }
    private final LinearLayout contentLayout;
    // Nothing is observed here; the flag only drives the initial binding pass
    private long mDirtyFlags = -1L;

    public PhotoListBinding2(DataBindingComponent bindingComponent, View root) {
        // The count of 11 must exceed the highest slot used, 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private PhotoListBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is registered for observation, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (ProgressBar) bindings[8]
            , (Button) bindings[10]
            , (FrameLayout) bindings[9]
            , (TextView) bindings[3]
            , (RecyclerView) bindings[7]
            , (SwipeRefreshLayout) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (ConstraintLayout) bindings[0]
            );
        this.contentLayout = (LinearLayout) bindings[1];
        // Resets the tags of the two views found by tag; setRootTag then stores this binding on
        // the root view.
        this.contentLayout.setTag(null);
        this.rootView.setTag(null);
        setRootTag(root);
        // Overwrites the initial -1 with 0x2, so the first pass after construction is this
        // requested rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and stores nothing, so this never returns false.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flag under the same lock as invalidateAll, so hasPendingBindings
        // turns false; there are no views to update.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
