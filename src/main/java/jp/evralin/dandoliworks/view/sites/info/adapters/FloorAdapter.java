/*
 * Shows one row per Floor with two text fields. floor_num is built from an optional basement
 * prefix, the floor number and a floor suffix, and floor_area from the area value plus a
 * square-metre suffix. setFloors replaces the list without notifying the RecyclerView, and rows
 * have no click handling.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Floor;

public final class FloorAdapter extends RecyclerView.Adapter<FloorAdapter.FloorViewHolder> {
    static public final class FloorViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public FloorViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Starts empty, so no rows are shown until setFloors is called.
     */
    private List<Floor> floors = CollectionsKt.emptyList();

    public FloorAdapter() {
        super();
    }

    @Override
    public int getItemCount() {
        return this.floors.size();
    }

    @Override
    public void onBindViewHolder(FloorViewHolder holder, int position) {
        this.bindFloorViewHolder(holder, position);
    }

    @Override
    public FloorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFloorViewHolder(parent, viewType);
    }

    public FloorViewHolder createFloorViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_info_floor_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…loor_item, parent, false)");
        return new FloorViewHolder(inflate);
    }

    public final void setFloors(List<Floor> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        // The list reference is kept and no rebind is triggered, so a refresh must be requested
        // separately.
        this.floors = list;
    }

    public void bindFloorViewHolder(FloorViewHolder floorViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(floorViewHolder, "holder");
        View view = floorViewHolder.getView();
        TextView textView1 = view.findViewById(R.id.floor_num);
        if (textView1 != null) {
            // setText comes first so text left in a recycled row is cleared before the appends;
            // basement floors start with common_basement and all others with an empty string.
            textView1.setText(floors.get(i).is_basement() ? ((View)view).getResources().getString(R.string.common_basement) : "");
        }
        TextView textView2 = view.findViewById(R.id.floor_num);
        if (textView2 != null) {
            // For a basement floor, floor_num ends up as the common_basement text, then
            // getFloor_num, then the common_floor text; for any other floor it is just the number
            // and the floor text.
            textView2.append(((Floor)floors.get(i)).getFloor_num());
        }
        TextView textView3 = view.findViewById(R.id.floor_num);
        if (textView3 != null) {
            textView3.append(((View)view).getResources().getString(R.string.common_floor));
        }
        TextView textView4 = view.findViewById(R.id.floor_area);
        if (textView4 != null) {
            // String.valueOf gives Java's default text for the area with no rounding or grouping,
            // and the square-metre suffix is appended after it.
            textView4.setText(String.valueOf(((Floor)floors.get(i)).getFloor_area()));
        }
        TextView textView5 = view.findViewById(R.id.floor_area);
        if (textView5 != null) {
            textView5.append(((View)view).getResources().getString(R.string.common_square_metre));
        }
    }
}
