/*
 * Shows a list of Site records as RecyclerView rows and reports row taps to an optional listener.
 * updateSites copies the incoming sites into the adapter's own list after two passes: the first
 * stores a status colour resource on each Site, and the second fills its display dates.
 * onBindViewHolder writes those values into the row. It then applies show/hide rules from the
 * SiteDisplayItem list and, when a Crew is set, shows a contractor line chosen by the crew's
 * enterprise type. Both the row count and click lookups read the same sites list, so its contents
 * must only change through updateSites or clear, which notify the RecyclerView.
 */
package jp.evralin.dandoliworks.view.sites.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Crew;
import jp.evralin.dandoliworks.domain.models.Site;
import jp.evralin.dandoliworks.domain.models.SiteDisplayItem;
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil;

public final class SiteListAdapter
    extends RecyclerView.Adapter<SiteListAdapter.SiteViewHolder> {

  /**
   * Receives the id and name of the Site at the tapped row's current position.
   */
  public interface OnSiteClickListener {
    void onSiteClick(int siteId, String siteName);
  }

  public static final class SiteViewHolder
      extends RecyclerView.ViewHolder {

    /**
     * Holds the same view passed to the base constructor; the bind and click code reach the row's
     * children through getItemView.
     */
    private final View itemView;

    public SiteViewHolder(View view) {
      super(view);
      this.itemView = view;
    }

    public final View getItemView() {
      return this.itemView;
    }
  }

  /**
   * Read on every bind; when empty, the rows keep the visibility set by the date logic alone.
   */
  private final List<SiteDisplayItem> displayItems;
  /**
   * When null, the bind skips the contractor-name block and leaves those views as they already
   * are.
   */
  private final Crew crew;

  public SiteListAdapter(List<SiteDisplayItem> displayItems, Crew crew) {
    this.displayItems = displayItems;
    this.crew = crew;
  }


  @Override
  public int getItemCount() {
    // The count follows sites, not displayItems, so the list is empty until updateSites fills it.
    return sites.size();
  }

  /**
   * The list object is never replaced, only cleared and refilled, so click handlers and binds
   * always read current contents.
   */
  private List<Site> sites = new ArrayList<>();
  private OnSiteClickListener listener;

  public final OnSiteClickListener getListener() {
    return listener;
  }

  /**
   * Empties the rows and forces a full rebind, because no per-item change is reported.
   */
  public final void clear() {
    this.sites.clear();
    this.notifyDataSetChanged();
  }

  @Override
  public SiteListAdapter.SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.site_list_item, parent, false);
    final SiteListAdapter.SiteViewHolder holder = new SiteListAdapter.SiteViewHolder(view);
    holder.getItemView().setOnClickListener((View.OnClickListener) (new View
        .OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The position is read at click time, so a row that moved after binding reports its
        // current Site. NO_POSITION (-1) makes the get below throw, which the catch absorbs.
        int adapterPosition = holder.getAdapterPosition();
        try {
          OnSiteClickListener siteClickListener = SiteListAdapter.this
              .getListener();
          // With no listener set, the tap is ignored.
          if (siteClickListener != null) {
            siteClickListener.onSiteClick(SiteListAdapter.this.sites
                .get(adapterPosition).getId(),
                SiteListAdapter.this.sites
                    .get(adapterPosition).getName());
          }
        } catch (IndexOutOfBoundsException err) {
          // An IndexOutOfBoundsException from the lookup drops the click without calling the
          // listener.
          return;
        }

      }
    }));
    return holder;
  }

  /**
   * The Site objects in items are changed in place by formatSites, so the caller's objects also
   * gain colours and display dates. The context is needed only to look up the date format string.
   */
  public final void updateSites(List<Site> items, Context context) {

    this.sites.clear();
    this.sites.addAll(this.formatSites(items, context));
    this.notifyDataSetChanged();
  }

  public final void setListener(OnSiteClickListener onSiteClickListener) {
    this.listener = onSiteClickListener;
  }


  private List<Site> formatSites(List<Site> items,
      Context context) {
    // Both passes return the same Site they receive, so each output list holds the caller's
    // objects, now modified.
    List<Site> coloredSites = new ArrayList<>(items.size());
    for (Site site : items) {
      coloredSites.add(applyStatusColor(site));
    }

    List<Site> formattedSites = new ArrayList<>(coloredSites.size());
    for (Site site : coloredSites) {
      formattedSites.add(formatDates(site, context));
    }

    return formattedSites;
  }

  private Site formatDates(Site site, Context context) {
    // The format string is looked up again for each site.
    String displayingFormat = context.getResources().getString(R.string.format_hyphen);
    CharSequence constructionDate = site.getConstruction_date();
    // A null or empty raw date leaves the display date as it was on the Site, so no formatter call
    // happens.
    if (constructionDate != null && constructionDate.length() != 0) {
      DateFormatUtil.DateFormatter formatter = DateFormatUtil.formatter;
      site.setDisplayConstructionDate(formatter.convert(site.getConstruction_date(), displayingFormat));
    }

    CharSequence completeDate = site.getComplete_date();
    if (completeDate != null && completeDate.length() != 0) {
      DateFormatUtil.DateFormatter formatter = DateFormatUtil.formatter;
      site.setDisplayCompleteDate(formatter.convert(site.getComplete_date(), displayingFormat));
    }

    return site;
  }

  private Site applyStatusColor(Site site) {
    int statusColor;
    // Status "1" to "5" pick matching colours; anything else gets siteStatus6, for example "7" or
    // "". The null check is needed because a switch on a null String throws NullPointerException.
    String statusId = site.getStatus_id();
    if (statusId != null) {
      switch (statusId) {
        case "1":
          statusColor = R.color.siteStatus1;
          break;
        case "2":
          statusColor = R.color.siteStatus2;
          break;
        case "3":
          statusColor = R.color.siteStatus3;
          break;
        case "4":
          statusColor = R.color.siteStatus4;
          break;
        case "5":
          statusColor = R.color.siteStatus5;
          break;
        default:
          statusColor = R.color.siteStatus6;
      }
    } else {
      statusColor = R.color.siteStatus6;
    }

    // A colour resource id is stored, not a colour value; onBindViewHolder resolves it with
    // ContextCompat.getColor.
    site.setStatusColor(statusColor);
    return site;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(SiteViewHolder holder, int position) {
    View view = holder.getItemView();
    // Every field is rewritten on each bind, because recycled row views keep whatever the previous
    // Site set.
    Site site = this.sites.get(position);
    TextView textView = (TextView) view
        .findViewById(R.id.site_name_view);
    textView.setText(site.getName());
    textView = (TextView) view
        .findViewById(R.id.site_construction_date_view);
    textView.setText(site.getDisplayConstructionDate());
    textView = (TextView) view
        .findViewById(R.id.site_completed_date_view);
    textView.setText(site.getDisplayCompleteDate());
    textView = (TextView) view
        .findViewById(R.id.site_status_view);
    textView.setText(site.getStatus_name());
    TextView fromLabel = (TextView) view
        .findViewById(R.id.from_label);

    // The "from" label is only shown when at least one date is present.
    int fromLabelVisibility;
    // For example, an empty construction date with a completion date shows the label, while two
    // empty dates hide it but keep its space. A type-90 display item below can still override
    // this.
    CharSequence displayConstructionDate = site.getDisplayConstructionDate();
    if (displayConstructionDate == null || displayConstructionDate.length() == 0) {
      CharSequence displayCompleteDate = site.getDisplayCompleteDate();
      if (displayCompleteDate == null || displayCompleteDate.length() == 0) {
        fromLabelVisibility = View.INVISIBLE;
      } else {
        fromLabelVisibility = View.VISIBLE;
      }
    } else {
      fromLabelVisibility = View.VISIBLE;
    }
    fromLabel.setVisibility(fromLabelVisibility);

    ((ImageView) view.findViewById(R.id.status_dot_view))
        .setColorFilter(ContextCompat.getColor(view.getContext(), site.getStatusColor()));

    // Item type 100 controls the completion date views, type 90 the construction date views.
    if (!this.displayItems.isEmpty()) {
      // Items are applied in list order, so if two items share a type, the later one decides the
      // final visibility.
      for (SiteDisplayItem item : this.displayItems) {
        TextView itemTextView;
        // For type 100, visible shows the label as the item name plus ": " together with the
        // completed date. Hidden makes the label GONE, so it takes no space, and the date
        // INVISIBLE, so it keeps its space.
        if (item.getSite_item_type() == 100) {
          if (item.getVisible()) {
            itemTextView = (TextView) view
                .findViewById(R.id.site_dates_label);
            if (itemTextView != null) {
              itemTextView.setText(item.getName());
            }

            itemTextView = (TextView) view
                .findViewById(R.id.site_dates_label);
            if (itemTextView != null) {
              itemTextView.append(": ");
            }

            itemTextView = (TextView) view
                .findViewById(R.id.site_dates_label);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.VISIBLE);
            }

            itemTextView = (TextView) view
                .findViewById(R.id.site_completed_date_view);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.VISIBLE);
            }
          } else {
            itemTextView = (TextView) view
                .findViewById(R.id.site_dates_label);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.GONE);
            }

            itemTextView = (TextView) view
                .findViewById(R.id.site_completed_date_view);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.INVISIBLE);
            }
          }
        } else if (item.getSite_item_type() == 90) {
          // For type 90, the from-label is set to match the construction date, replacing the
          // date-based choice above even when both dates are empty.
          if (item.getVisible()) {
            itemTextView = (TextView) view
                .findViewById(R.id.site_construction_date_view);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.VISIBLE);
            }

            itemTextView = (TextView) view
                .findViewById(R.id.from_label);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.VISIBLE);
            }
          } else {
            itemTextView = (TextView) view
                .findViewById(R.id.site_construction_date_view);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.INVISIBLE);
            }

            itemTextView = (TextView) view
                .findViewById(R.id.from_label);
            if (itemTextView != null) {
              itemTextView.setVisibility(View.INVISIBLE);
            }
          }
        }
      }
    }

    // The contractor line depends on the crew's enterprise type and on which contract names the
    // Site carries.
    Crew crew = this.crew;
    if (crew != null) {
      TextView enterpriseName;
      String nameText;
      // For enterprise type "2", a non-null subcontract place name shows both views, with the
      // subcontract label followed by ": ".
      if ("2".equals(crew.getEnterprise_type())
          && site.getSubcontract_place_name() != null) {
        TextView enterpriseView = (TextView) view
            .findViewById(R.id.enterprize_label);
        enterpriseView.setVisibility(View.VISIBLE);
        enterpriseView = (TextView) view
            .findViewById(R.id.enterprize_name);
        enterpriseView.setVisibility(View.VISIBLE);
        enterpriseView = (TextView) view
            .findViewById(R.id.enterprize_label);
        Context context = view.getContext();
        enterpriseView.setText(
            context.getResources().getString(R.string.subcontract_place_name) + ": ");
        enterpriseName = (TextView) view
            .findViewById(R.id.enterprize_name);
        nameText = site.getSubcontract_place_name();
      } else {
        // Every other case needs type "3" and both prime contract names; without them, both views
        // are hidden and the bind ends here.
        if (!"3".equals(crew.getEnterprise_type())
            || site.getPrime_contract_place_name() == null
            || site.getPrime_contract_office_name() == null) {
          TextView enterpriseView = (TextView) view
              .findViewById(R.id.enterprize_label);
          enterpriseView.setVisibility(View.GONE);
          enterpriseView = (TextView) view
              .findViewById(R.id.enterprize_name);
          enterpriseView.setVisibility(View.GONE);
          return;
        }

        enterpriseName = (TextView) view
            .findViewById(R.id.enterprize_label);
        enterpriseName.setVisibility(View.VISIBLE);
        enterpriseName = (TextView) view
            .findViewById(R.id.enterprize_name);
        enterpriseName.setVisibility(View.VISIBLE);
        enterpriseName = (TextView) view
            .findViewById(R.id.enterprize_label);
        Context context = view.getContext();
        enterpriseName.setText(
            context.getResources().getString(R.string.prime_contract_place_name) + ": ");
        enterpriseName = (TextView) view
            .findViewById(R.id.enterprize_name);
        // The place and office names are joined by five spaces; for example, place "A" and office
        // "B" give "A     B".
        nameText = site.getPrime_contract_place_name() + "     "
            + site.getPrime_contract_office_name();
      }

      // enterpriseName points to the name view in both branches, so one call sets the chosen text.
      enterpriseName.setText(nameText);
    }
  }

}
