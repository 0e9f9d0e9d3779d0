/*
 * Lists event responses, one row per EventDetail, showing its title, its term as start and end
 * joined by "〜", and a status text of absent, attended or unanswered. setItems must run before the
 * RecyclerView reads the count or binds, because the list starts unset and each read throws until
 * then. Binding looks up the row's three TextViews and fills only those the layout has.
 * getResultText chooses the status string from resources using the record's absented and attended
 * flags.
 */
package jp.evralin.dandoliworks.view.placemessage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.EventDetail;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceMessageResponseAdapter extends RecyclerView.Adapter {

    /**
     * Unset until setItems runs; any read before then throws an uninitialized-property exception.
     */
    private List<EventDetail> items;

    public final void setItems(List<EventDetail> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        this.items = list;
        notifyDataSetChanged();
    }

    public static final class ResponseViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public ResponseViewHolder(View view2) {
            super(view2);
            Intrinsics.checkParameterIsNotNull(view2, "view");
            this.view = view2;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * One layout serves every row; the view type argument is not read.
     */
    public ResponseViewHolder createResponseViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.place_message_detail_response_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…onse_item, parent, false)");
        return new ResponseViewHolder(inflate);
    }

    /**
     * Absented is checked first, so a record with both flags equal to 1 shows the absent text;
     * only the value 1 counts, so a record with 0 in both gets the unanswered text. Example:
     * absented 0 and attended 1 yields place_message_attended.
     */
    private final String getResultText(EventDetail eventDetail, View view) {
        if (eventDetail.getAbsented() == 1) {
            String string = view.getResources().getString(R.string.place_message_absented);
            Intrinsics.checkExpressionValueIsNotNull(string, "view.resources.getString…g.place_message_absented)");
            return string;
        } else if (eventDetail.getAttended() == 1) {
            String string2 = view.getResources().getString(R.string.place_message_attended);
            Intrinsics.checkExpressionValueIsNotNull(string2, "view.resources.getString…g.place_message_attended)");
            return string2;
        } else {
            String string3 = view.getResources().getString(R.string.place_message_un_answer);
            Intrinsics.checkExpressionValueIsNotNull(string3, "view.resources.getString….place_message_un_answer)");
            return string3;
        }
    }

    /**
     * Each TextView is null-checked, so a row layout lacking one of these ids just leaves that
     * part out instead of failing.
     */
    public void bindResponse(ResponseViewHolder responseViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(responseViewHolder, "holder");
        View view = responseViewHolder.getView();
        TextView textView = (TextView) view.findViewById(R.id.place_message_detail_response_title);
        if (textView != null) {
            List<EventDetail> list = this.items;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemList");
            }
            textView.setText(list.get(i).getTitle());
        }
        TextView textView2 = (TextView) view.findViewById(R.id.place_message_detail_response_term);
        if (textView2 != null) {
            TextView textView3 = textView2;
            List<EventDetail> list = this.items;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemList");
            }
            CharSequence termStartTime = list.get(i).getTermStartTime();
            if (termStartTime == null) {
                // A missing start time becomes empty text, so a term with only an end time shows
                // as "〜" followed by the end.
                termStartTime = "";
            }
            // The term is written as start, then "〜", then end, in that order.
            textView3.setText(termStartTime);
            textView3.append("〜");
            List<EventDetail> list2 = this.items;
            if (list2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemList");
            }
            CharSequence termEndTime = list2.get(i).getTermEndTime();
            if (termEndTime == null) {
                // Likewise a missing end leaves the start followed by "〜", and with both missing
                // only "〜" appears.
                termEndTime = "";
            }
            textView3.append(termEndTime);
        }
        TextView textView4 = (TextView) view.findViewById(R.id.place_message_detail_response_result);
        if (textView4 != null) {
            List<EventDetail> list = this.items;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("itemList");
            }
            textView4.setText(getResultText(list.get(i), view));
        }
    }

    /**
     * Throws rather than returning zero when no list has been set.
     */
    @Override
    public int getItemCount() {
        List<EventDetail> list = this.items;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemList");
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindResponse((ResponseViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createResponseViewHolder(viewGroup, i);
    }
}
