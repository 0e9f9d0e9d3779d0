/*
 * Shows the groups of an inspection in a RecyclerView, with each row holding a nested RecyclerView
 * that gets a new InspectionItemAdapter for that group's items. Events from each nested adapter
 * are relayed to an outside EventCallback, adding the group position or group id where needed. The
 * field serialNumber is shared across binds: each nested adapter starts its numbering from it, and
 * onNumberingEnd moves it forward. The field detailItemAdapter holds the nested adapter of the
 * last row bound, which checkSendData relies on. A failed validation stores the errors, resets
 * numbering to 1 and rebinds every row.
 */
package jp.evralin.dandoliworks.view.inspection.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Inspection;
import jp.evralin.dandoliworks.domain.models.InspectionItem;
import jp.evralin.dandoliworks.domain.models.InspectionItemGroup;

public final class InspectionItemGroupAdapter extends RecyclerView.Adapter<InspectionItemGroupAdapter.ViewHolder> {

    /**
     * Receives events that leave this adapter. Each relay checks that a callback is set first, so
     * events are dropped while none is set.
     */
    public interface EventCallback {
        void clearFocus(View view);

        void onClickAddSubImage(InspectionItem it);

        void onDeleteSubImage(int subImageIndex, int itemIndex, int groupIndex);

        void onCreateSendDataCallback(List<InspectionItemGroup> groupList);

        void onKeyboardVisible(boolean isVisible);

        void onValidate(List<Pair<Integer, String>> errorList);

        void onSave(int groupId, int inspectionResultId, Boolean checked, String valueText, Boolean isDone, String date, Boolean enabledDocuments, Boolean enabledDescription, String description);
    }

    /**
     * Passed unchanged to every nested adapter created in onBindViewHolder.
     */
    private final boolean editable;
    private final boolean isSitePhotoShow;
    /**
     * Copied from the nested adapter whenever that adapter reports a keyboard change.
     */
    private boolean isKeyboardVisible;
    private EventCallback eventCallback;
    List<InspectionItemGroup> itemList;
    /**
     * Passed to each nested adapter. It can be null after setItem is called with a null error
     * list.
     */
    List<Pair<Integer, String>> errorList;
    /**
     * The number the next bound group starts counting from. It starts at 1 and grows as groups
     * report how many items they numbered.
     */
    int serialNumber;
    /**
     * Replaced on every bind, so it only ever points at the adapter of the most recently bound
     * row.
     */
    InspectionItemAdapter detailItemAdapter;

    public InspectionItemGroupAdapter(boolean editable, boolean isSitePhotoShow) {
        this.editable = editable;
        this.isSitePhotoShow = isSitePhotoShow;
        this.itemList = new ArrayList<>();
        this.errorList = new ArrayList<>();
        this.serialNumber = 1;
    }

    /**
     * Copies the inspection's groups into a new list and takes a mutable copy of the errors, then
     * rebinds every row. A null group list gives an adapter with no rows.
     */
    public final void setItem(Inspection inspection, List<Pair<Integer, String>> errorItemList, int serialNumber) {
        List<InspectionItemGroup> mList = new ArrayList<>();

        final List<InspectionItemGroup> itemGroupList = inspection.getSite_inspection_item_groups();
        if (itemGroupList != null) {
            for (InspectionItemGroup inspectionItemGroup : itemGroupList) {
                mList.add(inspectionItemGroup);
            }
        }

        this.itemList.clear();
        this.itemList = mList;
        // A null error list is kept as null rather than replaced by an empty list, and nested
        // adapters receive that null.
        this.errorList = errorItemList != null ? CollectionsKt.toMutableList(errorItemList) : null;
        this.serialNumber = serialNumber;
        this.notifyDataSetChanged();
    }

    public final boolean isKeyboardVisible() {
        return this.isKeyboardVisible;
    }

    public final void setKeyboardVisible(boolean isKeyboardVisible) {
        this.isKeyboardVisible = isKeyboardVisible;
    }

    /**
     * Needs at least one row to have been bound, because detailItemAdapter is only assigned in
     * onBindViewHolder. The check runs on the whole group list, not on a single row.
     */
    public final void checkSendData(Context context) {
        InspectionItemAdapter detailItemAdapter = this.detailItemAdapter;
        detailItemAdapter.checkSendData(this.itemList, context);
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_detail_item_container, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A nested adapter is built for every bind and takes the current serialNumber. Its
        // numbering therefore depends on how many groups were bound before it, not on its
        // position.
        this.detailItemAdapter = new InspectionItemAdapter(this.errorList, this.serialNumber, this.editable, this.isSitePhotoShow);
        View view = holder.getView();

        // the divider line follows the visibility of the group title
        int visibility = View.VISIBLE;
        // A null show_display is handled like false, which hides both the title and the divider.
        if (!(this.itemList.get(position).getShow_display() != null)) {
            TextView inspectionGroupName = (TextView) view.findViewById(R.id.inspection_group_name);
            visibility = View.GONE;
            inspectionGroupName.setVisibility(View.GONE);
        } else {
            Boolean isShowDisplay = this.itemList.get(position).getShow_display();
            if (isShowDisplay) {
                TextView inspectionGroupName = (TextView) view.findViewById(R.id.inspection_group_name);
                inspectionGroupName.setVisibility(View.VISIBLE);
                inspectionGroupName.setText(this.itemList.get(position).getTitle());
            } else {
                TextView inspectionGroupName = (TextView) view.findViewById(R.id.inspection_group_name);
                visibility = View.GONE;
                inspectionGroupName.setVisibility(View.GONE);
            }
        }
        View line = view.findViewById(R.id.line);
        line.setVisibility(visibility);
        RecyclerView inspectionItemRecycler = (RecyclerView) view.findViewById(R.id.inspection_item_recycler);
        inspectionItemRecycler.setAdapter(this.detailItemAdapter);
        inspectionItemRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The group position is passed along as an index, so the nested adapter can report which
        // group it belongs to.
        this.detailItemAdapter.setItem(this.itemList.get(position).getSiteInspectionItem(), position);

        // The listener captures this row's position and holder. Its callbacks refer to the group
        // that was bound here.
        this.detailItemAdapter.setListener(new InspectionItemAdapter.Listener() {
            @Override
            public void onDeleteSubImage(int subImageIndex, int itemIndex) {
                EventCallback eventCallback = InspectionItemGroupAdapter.this.getEventCallback();
                if (eventCallback != null) {
                    // The group position is passed last, after the sub-image and item indexes.
                    eventCallback.onDeleteSubImage(subImageIndex, itemIndex, position);
                }
            }

            @Override
            public void onKeyboardVisible(boolean isVisible) {
                // The nested adapter stores the flag first, and this adapter then copies it back
                // from that adapter.
                InspectionItemGroupAdapter.this.detailItemAdapter.setKeyboardVisible(isVisible);
                InspectionItemGroupAdapter.this.setKeyboardVisible(InspectionItemGroupAdapter.this.detailItemAdapter.isKeyboardVisible());
            }

            @Override
            public void onNumberingEnd(int count) {
                InspectionItemGroupAdapter inspectionItemGroupAdapter = InspectionItemGroupAdapter.this;
                // Numbering carries on across groups in bind order: with serialNumber 1 and a
                // reported count of 3, the next group bound is given 4.
                inspectionItemGroupAdapter.serialNumber = inspectionItemGroupAdapter.serialNumber + count;
            }

            // The outside onValidate is forwarded only after OK is tapped. The dialog cannot be
            // cancelled, so tapping OK is the only way to close it.
            @Override
            public void onValidate(final List<Pair<Integer, String>> errorList) {
                new AlertDialog.Builder(holder.getView().getContext()).setMessage(R.string.common_required_input).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        EventCallback eventCallback = InspectionItemGroupAdapter.this.getEventCallback();
                        if (eventCallback != null) {
                            eventCallback.onValidate(errorList);
                        }
                    }
                }).show();
                // The state changes run as soon as the dialog is shown, not when OK is tapped.
                // serialNumber is reset before the rebind, so the rebuilt rows number again from 1
                // and show the new errors.
                InspectionItemGroupAdapter.this.errorList = CollectionsKt.toMutableList(errorList);
                InspectionItemGroupAdapter.this.serialNumber = 1;
                InspectionItemGroupAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onSave(int inspectionResultId, Boolean checked, String valueText, Boolean isDone, String date, Boolean enabledDocuments, Boolean enabledDescription, String description) {
                EventCallback eventCallback = InspectionItemGroupAdapter.this.getEventCallback();
                if (eventCallback != null) {
                    // The nested adapter sends only the result id. The group id is read from
                    // itemList at the captured position, so that position must still match the
                    // list.
                    eventCallback.onSave(itemList.get(position).getId(), inspectionResultId, checked, valueText, isDone, date, enabledDocuments, enabledDescription, description);
                }
            }

            @Override
            public void onClearFocus(View view) {
                EventCallback eventCallback = InspectionItemGroupAdapter.this.getEventCallback();
                if (eventCallback != null) {
                    eventCallback.clearFocus(view);
                }
            }

            @Override
            public void onClickAddSubImage(InspectionItem it) {
                EventCallback eventCallback = InspectionItemGroupAdapter.this.getEventCallback();
                if (eventCallback != null) {
                    eventCallback.onClickAddSubImage(it);
                }
            }

            @Override
            public void onCreateSendData(List<InspectionItemGroup> groupList) {
                EventCallback eventCallback = InspectionItemGroupAdapter.this.getEventCallback();
                if (eventCallback != null) {
                    eventCallback.onCreateSendDataCallback(groupList);
                }
            }
        });
    }

    public final EventCallback getEventCallback() {
        return this.eventCallback;
    }

    public final void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * Keeps the inflated container view, which onBindViewHolder searches for the title, divider
     * and nested list.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }
}
