/*
 * Shows a list of TermAndHoliday periods as rows in a RecyclerView, with one row per item in the
 * adapter's list. setScheduleList replaces that list and triggers a full rebind.
 * onCreateViewHolder and onBindViewHolder hand off to inflateTermView and bindTermView, which fill
 * each row with its number, dates, times, memo and separator line. The editable flag is fixed at
 * construction and decides whether pen icons are shown and whether tapping a date or time reports
 * it to the TermActionListener. The listener can be set at any time, because each click reads it
 * again.
 */
package jp.evralin.dandoliworks.view.schedules.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.TermAndHoliday;

/**
 * Extends the raw RecyclerView.Adapter type, so holders reach onBindViewHolder typed as
 * RecyclerView.ViewHolder and have to be cast to TermViewHolder there.
 */
public final class TermAdapter
  extends RecyclerView.Adapter
{
  /**
   * Shared companion instance; the Companion class has no members besides its private constructor.
   */
  public static final TermAdapter.Companion Companion = new TermAdapter.Companion();
  /**
   * Fixed for the adapter's lifetime, so every row this adapter binds takes the same branch in
   * bindTermView.
   */
  private final boolean editable;
  /**
   * Receives date and time taps. It may stay null, and then taps do nothing.
   */
  private TermAdapter.TermActionListener listener;
  /**
   * Starts empty, so getItemCount returns 0 until setScheduleList is first called. It is replaced
   * as a whole rather than edited in place.
   */
  private List<TermAndHoliday> scheduleItems;
  
  public TermAdapter(boolean paramBoolean)
  {
    editable = paramBoolean;
    this.scheduleItems = new ArrayList<>();
  }
  
  public final TermAdapter.TermActionListener getListener()
  {
    return this.listener;
  }
  
  @Override
  public int getItemCount()
  {
    return this.scheduleItems.size();
  }
  
  /**
   * Inflates the row layout with attachToRoot false, because RecyclerView attaches the row itself.
   * paramInt is the view type and is ignored, since every row uses the same layout.
   */
  public TermAdapter.TermViewHolder inflateTermView(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.schedule_term_item, paramViewGroup, false);
    return new TermAdapter.TermViewHolder(localView);
  }
  
  /**
   * Fills the row at position paramInt from scheduleItems, which must hold an item at that index.
   * Each child view is looked up and null-checked, so a layout without one of the ids just skips
   * that part. Visibility and click listeners are set in both branches because holders are
   * recycled and would otherwise keep the state of the last item they showed.
   */
  public void bindTermView(TermAdapter.TermViewHolder paramTermViewHolder, final int paramInt)
  {
    View localView = paramTermViewHolder.getView();
    TextView titleView = (TextView)localView.findViewById(R.id.term_title);
    if (titleView != null) {
      Context localContext = localView.getContext();
      String titleFormat = localContext.getResources().getString(R.string.schedule_term_text);
      // The row number is 1-based: position 0 is formatted into the schedule_term_text string as
      // 1, and position 4 as 5.
      titleView.setText(String.format(titleFormat, paramInt + 1));
    }
    TextView startView = (TextView)localView.findViewById(R.id.term_start);
    if (startView != null) {
      startView.setText(this.scheduleItems.get(paramInt).getStart_at());
    }
    TextView endView = (TextView)localView.findViewById(R.id.term_end);
    if (endView != null) {
      endView.setText(this.scheduleItems.get(paramInt).getEnd_at());
    }
    // an all-day term always spans the whole day
    if (Boolean.TRUE.equals(this.scheduleItems.get(paramInt).getAll_day())) {
      // Shows fixed strings instead of the stored times, so start_at_time and end_at_time are not
      // read for all-day items.
      TextView startTimeView = (TextView)localView.findViewById(R.id.term_start_time);
      if (startTimeView != null) {
        startTimeView.setText("00:00");
      }
      TextView endTimeView = (TextView)localView.findViewById(R.id.term_end_time);
      if (endTimeView != null) {
        endTimeView.setText("23:59");
      }
    } else {
      // Terms that are not all-day show their stored start and end times unchanged.
      TextView startTimeView = (TextView)localView.findViewById(R.id.term_start_time);
      if (startTimeView != null) {
        startTimeView.setText(this.scheduleItems.get(paramInt).getStart_at_time());
      }
      TextView endTimeView = (TextView)localView.findViewById(R.id.term_end_time);
      if (endTimeView != null) {
        endTimeView.setText(this.scheduleItems.get(paramInt).getEnd_at_time());
      }
    }
    // Editable rows show all four pen icons and make both the pens and the date and time texts
    // respond to taps.
    if (editable) {
      ImageView startDatePen = (ImageView)localView.findViewById(R.id.startYMD_pen);
      if (startDatePen != null) {
        startDatePen.setVisibility(View.VISIBLE);
      }
      ImageView startTimePen = (ImageView)localView.findViewById(R.id.startHM_pen);
      if (startTimePen != null) {
        startTimePen.setVisibility(View.VISIBLE);
      }
      ImageView endDatePen = (ImageView)localView.findViewById(R.id.endYMD_pen);
      if (endDatePen != null) {
        endDatePen.setVisibility(View.VISIBLE);
      }
      ImageView endTimePen = (ImageView)localView.findViewById(R.id.endHM_pen);
      if (endTimePen != null) {
        endTimePen.setVisibility(View.VISIBLE);
      }
      ImageView startDatePenClick = (ImageView)localView.findViewById(R.id.startYMD_pen);
      if (startDatePenClick != null) {
        // Each click listener captures paramInt, so it reports the position the row had when it
        // was last bound. It reads the listener at click time, so a listener set after binding
        // still gets the tap. The boolean is true for start-side views and false for end-side
        // views. Date views call onDateClicked and time views call onTimeClicked.
        startDatePenClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onDateClicked(paramInt, true);
            }
          }
        });
      }
      TextView startDateClick = (TextView)localView.findViewById(R.id.term_start);
      if (startDateClick != null) {
        startDateClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onDateClicked(paramInt, true);
            }
          }
        });
      }
      ImageView startTimePenClick = (ImageView)localView.findViewById(R.id.startHM_pen);
      if (startTimePenClick != null) {
        startTimePenClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onTimeClicked(paramInt, true);
            }
          }
        });
      }
      TextView startTimeClick = (TextView)localView.findViewById(R.id.term_start_time);
      if (startTimeClick != null) {
        startTimeClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onTimeClicked(paramInt, true);
            }
          }
        });
      }
      ImageView endDatePenClick = (ImageView)localView.findViewById(R.id.endYMD_pen);
      if (endDatePenClick != null) {
        endDatePenClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onDateClicked(paramInt, false);
            }
          }
        });
      }
      TextView endDateClick = (TextView)localView.findViewById(R.id.term_end);
      if (endDateClick != null) {
        endDateClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onDateClicked(paramInt, false);
            }
          }
        });
      }
      ImageView endTimePenClick = (ImageView)localView.findViewById(R.id.endHM_pen);
      if (endTimePenClick != null) {
        endTimePenClick.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onTimeClicked(paramInt, false);
            }
          }
        });
      }
      TextView endTimeClick = (TextView)localView.findViewById(R.id.term_end_time);
      if (endTimeClick != null) {
        View.OnClickListener clickListener = new View.OnClickListener() {
          @Override
          public final void onClick(View paramView)
          {
            TermAdapter.TermActionListener actionListener = TermAdapter.this.getListener();
            if (actionListener != null) {
              actionListener.onTimeClicked(paramInt, false);
            }
          }
        };
        endTimeClick.setOnClickListener(clickListener);
      }
    } else {
      // Read-only rows hide the pens and remove every click listener, so tapping a date or time
      // reports nothing.
      ImageView startDatePen = (ImageView)localView.findViewById(R.id.startYMD_pen);
      if (startDatePen != null) {
        startDatePen.setVisibility(View.GONE);
      }
      ImageView startTimePen = (ImageView)localView.findViewById(R.id.startHM_pen);
      if (startTimePen != null) {
        startTimePen.setVisibility(View.GONE);
      }
      ImageView endDatePen = (ImageView)localView.findViewById(R.id.endYMD_pen);
      if (endDatePen != null) {
        endDatePen.setVisibility(View.GONE);
      }
      ImageView endTimePen = (ImageView)localView.findViewById(R.id.endHM_pen);
      if (endTimePen != null) {
        endTimePen.setVisibility(View.GONE);
      }
      ImageView startDatePenClick = (ImageView)localView.findViewById(R.id.startYMD_pen);
      View.OnClickListener clickListener = null;
      if (startDatePenClick != null) {
        startDatePenClick.setOnClickListener(null);
      }
      TextView startDateClick = (TextView)localView.findViewById(R.id.term_start);
      if (startDateClick != null) {
        startDateClick.setOnClickListener(null);
      }
      ImageView startTimePenClick = (ImageView)localView.findViewById(R.id.startHM_pen);
      if (startTimePenClick != null) {
        startTimePenClick.setOnClickListener(null);
      }
      TextView startTimeClick = (TextView)localView.findViewById(R.id.term_start_time);
      if (startTimeClick != null) {
        startTimeClick.setOnClickListener(null);
      }
      ImageView endDatePenClick = (ImageView)localView.findViewById(R.id.endYMD_pen);
      if (endDatePenClick != null) {
        endDatePenClick.setOnClickListener(null);
      }
      TextView endDateClick = (TextView)localView.findViewById(R.id.term_end);
      if (endDateClick != null) {
        endDateClick.setOnClickListener(null);
      }
      ImageView endTimePenClick = (ImageView)localView.findViewById(R.id.endHM_pen);
      if (endTimePenClick != null) {
        endTimePenClick.setOnClickListener(null);
      }
      TextView endTimeClick = (TextView)localView.findViewById(R.id.term_end_time);
      if (endTimeClick != null) {
        // clickListener is still null here, so this clears the end-time listener in the same way
        // as the others.
        endTimeClick.setOnClickListener(clickListener);
      }
    }
    // getMemo must not return null, because length is called on it. An empty memo hides the
    // comment view instead of showing a blank line.
    if (this.scheduleItems.get(paramInt).getMemo().length() > 0) {
      TextView commentView = (TextView)localView.findViewById(R.id.term_comment);
      if (commentView != null) {
        commentView.setText(this.scheduleItems.get(paramInt).getMemo());
        commentView.setVisibility(View.VISIBLE);
      }
    } else {
      TextView commentView = (TextView)localView.findViewById(R.id.term_comment);
      if (commentView != null) {
        commentView.setVisibility(View.GONE);
      }
    }
    // the last term has no separator line below it
    View lineView = localView.findViewById(R.id.term_line);
    // Example: with three items, position 2 gives 2 + 1 == 3 and hides the line, while positions 0
    // and 1 show it. Showing it explicitly matters when a recycled holder last displayed the final
    // row.
    if (getItemCount() == paramInt + 1) {
      if (lineView != null) {
        lineView.setVisibility(View.GONE);
      }
    } else if (lineView != null) {
      lineView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    // The cast holds because onCreateViewHolder only ever returns TermViewHolder instances.
    bindTermView((TermAdapter.TermViewHolder)paramViewHolder, paramInt);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    // paramInt is the view type; it is passed through and ignored by inflateTermView.
    return inflateTermView(paramViewGroup, paramInt);
  }
  
  public final void setListener(TermAdapter.TermActionListener paramTermActionListener)
  {
    this.listener = paramTermActionListener;
  }
  
  /**
   * Copies the given list into a new mutable list, so later changes to the caller's list do not
   * reach the adapter. It then signals a full data change so every visible row is rebound with
   * current positions and counts.
   */
  public final void setScheduleList(List<TermAndHoliday> paramList)
  {
    this.scheduleItems = CollectionsKt.toMutableList(paramList);
    notifyDataSetChanged();
  }
  
  public static final class Companion
  {
    private Companion() {}
  }
  
  /**
   * Callbacks for taps on an editable row. The int is the row position, and the boolean is true
   * for the start of the term and false for its end.
   */
  public static abstract interface TermActionListener
  {
    public abstract void onDateClicked(int paramInt, boolean paramBoolean);
    
    public abstract void onTimeClicked(int paramInt, boolean paramBoolean);
  }
  
  /**
   * Holds the row's root view. bindTermView looks up the child views from it on every bind instead
   * of caching them.
   */
  public static final class TermViewHolder
    extends RecyclerView.ViewHolder
  {
    private final View view;
    
    public TermViewHolder(View paramView)
    {
      super(paramView);
      this.view = paramView;
    }
    
    public final View getView()
    {
      return this.view;
    }
  }
}
