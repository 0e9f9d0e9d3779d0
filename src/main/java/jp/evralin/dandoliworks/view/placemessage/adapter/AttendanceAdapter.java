/*
 * Lists NewEventDetail rows with a title, a start〜end time and an attend or absent mark, and lets
 * a tap change the answer. setItems converts each EventDetail into a NewEventDetail that carries
 * the attended, absented and unanswered counts plus two selection flags; taps update both in place
 * and then redraw the whole list. Depending on readOnly, a tap goes to toggleAttendance, which
 * also marks rows of other events absent, or to cycleAttendance, which changes only the tapped
 * row. getItems returns the same list after turning still-unanswered rows into absences.
 */
package jp.evralin.dandoliworks.view.placemessage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.EventDetail;
import jp.evralin.dandoliworks.domain.models.NewEventDetail;

final public class AttendanceAdapter extends RecyclerView.Adapter {
    /**
     * When true, taps go to toggleAttendance, otherwise to cycleAttendance; it is fixed by the
     * constructor.
     */
    private final boolean readOnly;

    /**
     * Flips the row at position between attend and absent. From attend it becomes absent; from
     * absent or from neither it becomes attend, and every row whose placeMessageEventId differs
     * from this row's is forced to absent. For example, with rows A (event 1), B (event 2) and C
     * (event 1) all unanswered, tapping B makes B attend and A and C absent; tapping A next makes
     * A attend and B absent, while C, which shares A's event, stays absent.
     */
    private final void toggleAttendance(int position) {
        if(((NewEventDetail)this.items.get(position)).getSelectedAttend() && !((NewEventDetail)this.items.get(position)).getSelectedAbsent()) {
            ((NewEventDetail)this.items.get(position)).setSelectedAttend(false);
            ((NewEventDetail)this.items.get(position)).setSelectedAbsent(true);
            ((NewEventDetail)this.items.get(position)).setAbsented(1);
            ((NewEventDetail)this.items.get(position)).setAttended(0);
            ((NewEventDetail)this.items.get(position)).setUnanswered(0);



        } else {
            // Covers the absent-only and neither-set states; a row with both flags set falls
            // through unchanged.
            if(((NewEventDetail)this.items.get(position)).getSelectedAbsent() && !((NewEventDetail)this.items.get(position)).getSelectedAttend() || !((NewEventDetail)this.items.get(position)).getSelectedAttend() && !((NewEventDetail)this.items.get(position)).getSelectedAbsent()) {
                ((NewEventDetail)this.items.get(position)).setSelectedAttend(true);
                ((NewEventDetail)this.items.get(position)).setSelectedAbsent(false);
                ((NewEventDetail)this.items.get(position)).setAbsented(0);
                ((NewEventDetail)this.items.get(position)).setAttended(1);
                ((NewEventDetail)this.items.get(position)).setUnanswered(0);
                // 選択した項目とイベントIDが異なる項目を欠席にする
                Iterable source = (Iterable)this.items;
                // The first pass collects the rows whose event id differs from the tapped row's,
                // which leaves out the tapped row itself.
                Collection others = (Collection)(new ArrayList());
                Iterator iterator = source.iterator();

                Object element;
                NewEventDetail detail;
                while(iterator.hasNext()) {
                    element = iterator.next();
                    detail = (NewEventDetail)element;
                    if(!((detail.getPlaceMessageEventId() == ((NewEventDetail)this.items.get(position)).getPlaceMessageEventId()))) {
                        others.add(element);
                    }
                }

                source = (Iterable)((List)others);
                // The second pass marks each collected row absent and sets its unanswered count to
                // 0.
                others = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
                iterator = source.iterator();

                while(iterator.hasNext()) {
                    element = iterator.next();
                    detail = (NewEventDetail)element;
                    detail.setSelectedAttend(false);
                    detail.setSelectedAbsent(true);
                    detail.setAbsented(1);
                    detail.setAttended(0);
                    detail.setUnanswered(0);
                    Unit unit = Unit.INSTANCE;
                    others.add(unit);
                }

                List results = (List)others;
            }
        }

    }

    /**
     * Changes only the tapped row: attend becomes absent, and absent or neither becomes attend,
     * with unanswered then set to 0.
     */
    private final void cycleAttendance(int position) {
        if(((NewEventDetail)this.items.get(position)).getSelectedAttend() && !((NewEventDetail)this.items.get(position)).getSelectedAbsent()) {
            ((NewEventDetail)this.items.get(position)).setSelectedAttend(false);
            ((NewEventDetail)this.items.get(position)).setSelectedAbsent(true);
            ((NewEventDetail)this.items.get(position)).setAbsented(1);
            ((NewEventDetail)this.items.get(position)).setAttended(0);
        } else {
            // True only when both flags are set, which returns early and so also skips the
            // unanswered reset below; for example attend false and absent true gives (false ||
            // false) && ..., which is false, so the row becomes attend.
            if((!((NewEventDetail)this.items.get(position)).getSelectedAbsent() || ((NewEventDetail)this.items.get(position)).getSelectedAttend())
                    && (((NewEventDetail)this.items.get(position)).getSelectedAttend() || ((NewEventDetail)this.items.get(position)).getSelectedAbsent())) {
                return;
            }

            ((NewEventDetail)this.items.get(position)).setSelectedAttend(true);
            ((NewEventDetail)this.items.get(position)).setSelectedAbsent(false);
            ((NewEventDetail)this.items.get(position)).setAbsented(0);
            ((NewEventDetail)this.items.get(position)).setAttended(1);
        }

        ((NewEventDetail)this.items.get(position)).setUnanswered(0);

    }

    /**
     * Created empty in the constructor and only appended to by setItems; getItems hands out this
     * same list.
     */
    private List<NewEventDetail> items;

    /**
     * Before returning, each row at exactly attended 0, absented 0 and unanswered 1 becomes an
     * absence, with its flags and counts updated; other combinations, such as unanswered 1 with
     * attended 1, are left as they are. The adapter's own list is changed and returned, and
     * nothing is redrawn here.
     */
    public final List<NewEventDetail> getItems() {
        int size = this.items.size();

        for(int i = 0; i < size; ++i) {
            if(((NewEventDetail)this.items.get(i)).getAttended() == 0 && ((NewEventDetail)this.items.get(i)).getAbsented() == 0 && ((NewEventDetail)this.items.get(i)).getUnanswered() == 1) {
                ((NewEventDetail)this.items.get(i)).setSelectedAttend(false);
                ((NewEventDetail)this.items.get(i)).setSelectedAbsent(true);
                ((NewEventDetail)this.items.get(i)).setAbsented(1);
                ((NewEventDetail)this.items.get(i)).setUnanswered(0);
            }
        }

        return this.items;
    }

    @NotNull
    public AttendanceAdapter.AttendanceViewHolder inflateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_message_attendance_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026ance_item, parent, false)");
        return new AttendanceAdapter.AttendanceViewHolder(view);
    }

    /**
     * Appends rather than replaces, so calling it twice lists the entries twice. The flags start
     * from the counts: attended 1 sets the attend flag and absented 1 the absent flag, so an entry
     * with both at 1 starts with both flags set, a state both tap handlers leave unchanged.
     */
    public final void setItems(@NotNull List<EventDetail> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        Iterator iterator = items.iterator();

        int index;
        for(index = 0; iterator.hasNext(); ++index) {
            EventDetail eventDetail = (EventDetail)iterator.next();
            // index counts from 0 within this call's list, so after an earlier call it no longer
            // matches the row's position in items.
            NewEventDetail newEventDetail = new NewEventDetail(eventDetail.getPlaceMessageEventId(), eventDetail.getTitle()
            , eventDetail.getTermStartTime(), eventDetail.getTermEndTime(), eventDetail.getUnanswered(),
                    eventDetail.getAttended(), eventDetail.getAbsented(), index,
                    (eventDetail.getAttended() == 1), eventDetail.getAbsented() == 1);
            this.items.add(newEventDetail);
        }

        this.notifyDataSetChanged();
    }

    public void bindViewHolder(@NotNull AttendanceAdapter.AttendanceViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        View itemView = holder.getView();
        TextView setTime = (TextView) itemView.findViewById(R.id.place_message_attendance_title);
        if(setTime != null) {
            setTime.setText(this.items.get(position).getTitle());
        }

        setTime = (TextView)itemView.findViewById(R.id.place_message_attendance_date);
        if(setTime != null) {
            setTime.setText("");
            // A null start or end shows as empty; for example start "10:00" with a null end gives
            // "10:00〜".
            String start = ((NewEventDetail)this.items.get(position)).getTermStartTime();
            if (start == null) {
                start = "";
            }

            setTime.append(start);
            setTime.append("\u301c");
            String end = ((NewEventDetail)this.items.get(position)).getTermEndTime();
            if (end == null) {
                end = "";
            }

            setTime.append(end);
        }

        ImageView radioView = (ImageView)itemView.findViewById(R.id.place_message_attendance_radio);
        // Cleared first because the row is reused, so with neither flag set no image remains.
        if(radioView != null) {
            radioView.setBackgroundResource(0);
        }
        if(((NewEventDetail)this.items.get(position)).getSelectedAttend()) {
            radioView = (ImageView)itemView.findViewById(R.id.place_message_attendance_radio);
            if(radioView != null) {
                radioView.setBackgroundResource(R.drawable.ic_checked_true_22);
            }
        }

        // Checked after the attend flag, so with both flags set the absent image is the one shown.
        if(((NewEventDetail)this.items.get(position)).getSelectedAbsent()) {
            radioView = (ImageView)itemView.findViewById(R.id.place_message_attendance_radio);
            if(radioView != null) {
                radioView.setBackgroundResource(R.drawable.ic_checked_false_22);
            }
        }

        // Uses the position from this bind rather than re-reading it on a tap;
        // notifyDataSetChanged redraws every row because toggleAttendance can change rows besides
        // the tapped one, and the rebind also sets fresh positions.
        itemView.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View clicked) {
                if(AttendanceAdapter.this.readOnly) {
                    AttendanceAdapter.this.toggleAttendance(position);
                } else {
                    AttendanceAdapter.this.cycleAttendance(position);
                }

                AttendanceAdapter.this.notifyDataSetChanged();
            }
        }));
    }

    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.inflateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((AttendanceAdapter.AttendanceViewHolder)holder, position);
    }

    public AttendanceAdapter(boolean readOnly) {
        this.readOnly = readOnly;
        this.items = (List)(new ArrayList());
    }

    final public static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final View view;

        @NotNull
        public final View getView() {
            return this.view;
        }

        public AttendanceViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");

            this.view = view;
        }
    }
}
