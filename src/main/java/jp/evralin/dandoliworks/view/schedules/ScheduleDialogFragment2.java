/*
 * Shows, in a dialog, the terms of one schedule held in the activity-scoped ScheduleViewModel.
 * onAttach fetches the shared view model and dismisses the dialog when it holds no schedule data.
 * onViewCreated then reads the "position" and "statusId" arguments, fills the title and the
 * creating label, and hands the chosen ScheduleData's terms to a TermAdapter on the recycler.
 * Views of the inflated layout are looked up through findCachedView, whose map is emptied in
 * onDestroyView. onCreateDialog and onActivityCreated only shape the window: a fullscreen flag, a
 * slide animation and 90% of the screen width.
 */
package jp.evralin.dandoliworks.view.schedules;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Schedule;
import jp.evralin.dandoliworks.domain.models.ScheduleData;
import jp.evralin.dandoliworks.domain.models.TermAndHoliday;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;

public final class ScheduleDialogFragment2 extends DialogFragment {
    /**
     * Set in onAttach from the activity's ViewModelProviders, so every fragment of the same
     * activity sees the same schedule data; onViewCreated uses it without a null check on the
     * model itself.
     */
    private ScheduleViewModel scheduleVm;

    /**
     * Created anew on each onViewCreated and attached to the recycler there.
     */
    private TermAdapter termAdapter;

    // view cache keyed by view id
    private HashMap<Integer, View> viewCache;

    /**
     * Renders each TermAndHoliday as a row with a 1-based term label, a date range and a memo; its
     * list is replaced through setTerms.
     */
    public static final class TermAdapter extends RecyclerView.Adapter<TermAdapter.TermViewHolder> {
        /**
         * Starts empty, so getItemCount returns 0 until setTerms is called.
         */
        private List<TermAndHoliday> terms = CollectionsKt.emptyList();

        @Override
        public TermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateTermHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TermViewHolder holder, int position) {
            bindTermView(holder, position);
        }

        @Override
        public int getItemCount() {
            return terms.size();
        }

        /**
         * Inflated with attachToRoot false because the RecyclerView attaches the row itself.
         */
        public TermViewHolder inflateTermHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_term_dialog_item,
                    parent, false);
            return new TermViewHolder(view);
        }

        /**
         * Keeps the caller's list reference and calls no notify method, so rows come from whatever
         * list is set when the recycler next lays out.
         */
        public final void setTerms(List<TermAndHoliday> list) {
            terms = list;
        }

        /**
         * Fills the row from terms.get(position); every findViewById result is null-checked, so a
         * layout lacking a view just skips that field.
         */
        public void bindTermView(TermViewHolder holder, int position) {
            View view = holder.getRowView();
            TextView termName = (TextView) view.findViewById(R.id.term_name);
            if (termName != null) {
                String format = view.getResources().getString(R.string.schedule_term_text);
                // The label is 1-based: position 2 is formatted with "3".
                String text = String.format(format, String.valueOf(position + 1));
                termName.setText(text);
            }

            String startDate = terms.get(position).getStart_at();
            String startTime = terms.get(position).getStart_at_time();
            String endDate = terms.get(position).getEnd_at();
            String endTime = terms.get(position).getEnd_at_time();

            // Any non-null all_day value, whatever it holds, selects the date-only format with two
            // arguments; null selects the format that also takes the start and end times.
            if (terms.get(position).getAll_day() != null) {
                TextView termDate = (TextView) view.findViewById(R.id.term_date);
                if (termDate != null) {
                    String format = view.getResources().getString(R.string.schedule_term_date_all_day);
                    String text = String.format(format, startDate, endDate);
                    termDate.setText(text);
                }
            } else {
                TextView termDate = (TextView) view.findViewById(R.id.term_date);
                if (termDate != null) {
                    String format = view.getResources().getString(R.string.schedule_term_date);
                    String text = String.format(format, startDate, startTime, endDate, endTime);
                    termDate.setText(text);
                }
            }

            TextView termComment = (TextView) view.findViewById(R.id.term_comment);
            if (termComment != null) {
                // An empty memo shows the placeholder string instead; a null memo is not equal to
                // the empty string, so it goes to setText as is.
                String text = !"".equals(terms.get(position).getMemo()) ? terms.get(position).getMemo() : view.getResources().getString(R.string.schedule_no_comment);
                termComment.setText(text);
            }

            //最終行は罫線なし
            if (position == getItemCount() - 1) {
                View bottomLine = view.findViewById(R.id.bottom_line);
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.GONE);
                }
            } else {
                // Rows are recycled, so a holder that once showed the last row must have its line
                // made visible again here.
                View bottomLine = view.findViewById(R.id.bottom_line);
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Keeps the inflated row so the bind method can find its child views.
         */
        public static final class TermViewHolder extends RecyclerView.ViewHolder {
            private final View rowView;

            public TermViewHolder(View rowView) {
                super(rowView);
                this.rowView = rowView;
            }

            public final View getRowView() {
                return rowView;
            }
        }
    }

    /**
     * Returns the view with the given id from the fragment's root, looking it up once and caching
     * it. With no root view yet it returns null without caching. A null lookup result is stored,
     * but since get then returns null it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Called from onDestroyView so that a later view never receives instances cached from the
     * previous one.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            // A context is required to build the Dialog; without one the fragment fails here.
            throw new NullPointerException();
        }

        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Window animationWindow = dialog.getWindow();
        if (animationWindow != null) {
            animationWindow.setWindowAnimations(R.style.SlideToBottom_Window);
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes;
            if (window != null) {
                attributes = window.getAttributes();
            } else {
                attributes = null;
            }

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            if (attributes != null) {
                attributes.width = (int) (metrics.widthPixels * 0.9);
            }
            if (attributes != null) {
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // The width and height are written into the attributes object above; setAttributes
                // makes the window apply them.
                dialogWindow.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity内で共有されるスケジュールviewモデル
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        scheduleVm = ViewModelProviders.of(activity).get(ScheduleViewModel.class);

        // With no schedule data loaded there is nothing to show. onViewCreated returns early in
        // that case.
        if (scheduleVm.getScheduleData().getValue() == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the dialog hosts the returned view.
        return inflater.inflate(R.layout.schedule_dialog_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (scheduleVm.getScheduleData().getValue() == null) {
            return;
        }
        Bundle arguments = getArguments();
        Integer scheduleIndex;
        if (arguments != null) {
            // A missing "position" key yields -1.
            scheduleIndex = arguments.getInt("position", -1);
        } else {
            scheduleIndex = null;
        }
        Bundle statusArguments = getArguments();
        Integer targetStatus = null;
        if (statusArguments != null) {
            // A missing "statusId" key yields -1, which the check below treats like an explicit
            // -1.
            targetStatus = statusArguments.getInt("statusId", -1);
        }

        TextView dialogTitle = (TextView) findCachedView(R.id.dialog_title);
        if (dialogTitle != null) {
            String format = getResources().getString(R.string.title_term_dialog);
            Schedule schedule = (Schedule) scheduleVm.getScheduleData().getValue();
            List<ScheduleData> schedules = schedule.getSchedules();
            // The title is the name of the schedule at scheduleIndex inserted into the title
            // format.
            String text = String.format(format, schedules.get(scheduleIndex).getName());
            dialogTitle.setText(text);
        }

        // A status of -1 shows the creating label; any other status hides it.
        if (targetStatus != null && targetStatus == -1) {
            TextView creating = (TextView) findCachedView(R.id.dialog_creating);
            if (creating != null) {
                creating.setVisibility(View.VISIBLE);
            }
        } else {
            TextView creating = (TextView) findCachedView(R.id.dialog_creating);
            if (creating != null) {
                creating.setVisibility(View.GONE);
            }
        }

        // ダイアログを閉じる
        FrameLayout okContainer = (FrameLayout) findCachedView(R.id.ok_container);
        if (okContainer != null) {
            okContainer.setOnClickListener(v -> dismiss());
        }

        termAdapter = new TermAdapter();
        RecyclerView recycler = (RecyclerView) findCachedView(R.id.milestone_dialog_recycler);
        if (recycler != null) {
            // Tells the recycler its own size does not depend on the adapter contents.
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
            recycler.setAdapter(termAdapter);
        }

        Schedule schedule = (Schedule) scheduleVm.getScheduleData().getValue();
        // Passes the term list of the same schedule named in the title.
        termAdapter.setTerms(schedule.getSchedules().get(scheduleIndex.intValue()).getTerms());
    }
}
