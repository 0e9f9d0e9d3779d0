/*
 * Binds a photo detail layout that has no data-bound expressions: it only locates its views and
 * hands them to the base binding. mapBindings walks the inflated tree once and fills a 29-slot
 * array, with index 0 as the root and the other slots placed by the id table below. The private
 * constructor then casts each slot into the base constructor's parameter order. Rebind bookkeeping
 * still runs through one dirty flag, which invalidateAll sets and executeBindings clears without
 * touching any view.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;

public class PhotoDetailBindingImpl extends PhotoDetailBinding  {

    /**
     * No included layouts, so mapBindings has no include entries to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slots must stay within 1..28,
        // because the array has 29 entries and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.site_name_view, 1);
        sViewsWithIds.put(R.id.site_photo_detail_message_view, 2);
        sViewsWithIds.put(R.id.view_container, 3);
        sViewsWithIds.put(R.id.previous_button, 4);
        sViewsWithIds.put(R.id.site_photo, 5);
        sViewsWithIds.put(R.id.panorama_view, 6);
        sViewsWithIds.put(R.id.site_video_frame, 7);
        sViewsWithIds.put(R.id.site_video, 8);
        sViewsWithIds.put(R.id.media_loading, 9);
        sViewsWithIds.put(R.id.next_button, 10);
        sViewsWithIds.put(R.id.panorama_message, 11);
        sViewsWithIds.put(R.id.file_name, 12);
        sViewsWithIds.put(R.id.file_desc, 13);
        sViewsWithIds.put(R.id.editor_container, 14);
        sViewsWithIds.put(R.id.editor_label, 15);
        sViewsWithIds.put(R.id.editor, 16);
        sViewsWithIds.put(R.id.modified_at, 17);
        sViewsWithIds.put(R.id.shooter_container, 18);
        sViewsWithIds.put(R.id.shooting_at, 19);
        sViewsWithIds.put(R.id.creator_container, 20);
        sViewsWithIds.put(R.id.creator, 21);
        sViewsWithIds.put(R.id.created_at, 22);
        sViewsWithIds.put(R.id.size_container, 23);
        sViewsWithIds.put(R.id.file_size, 24);
        sViewsWithIds.put(R.id.delete_btn, 25);
        sViewsWithIds.put(R.id.share_btn, 26);
        sViewsWithIds.put(R.id.edit_btn, 27);
        sViewsWithIds.put(R.id.block_loading_bar, 28);
    }
    // views
    private final FrameLayout rootLayout;

    public PhotoDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 29 must be at least the largest slot index plus one, or slot 28 would not fit
        // in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private PhotoDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable fields are ever registered. Arguments follow the
        // base constructor's parameter order, not slot order, so swapping two casts hands the
        // wrong views to the wrong fields.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[28]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[24]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (com.google.vr.sdk.widgets.pano.VrPanoramaView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.exoplayer2.ui.SimpleExoPlayerView) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[3]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        // Drops the layout tag left on the root view now that mapping is done.
        this.rootLayout.setTag(null);
        // Stores this binding on the root so the library can find it again from the view.
        setRootTag(root);
        // Sets the dirty flag so the first executeBindings pass runs.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the all-ones starting value before
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so the id is not checked and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object variable, int fieldId) {
        // No observable slots exist, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the flags under the lock, so a change arriving mid-pass is kept for
            // the next pass. Nothing else is bound.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag: 0x1 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
