/*
 * Shows one row per Cast followed by a single footer row, and builds, inside each cast row, a
 * nested list of the SiteCast entries whose cast_id matches that cast. updateCasts swaps both
 * lists together without notifying the RecyclerView, so a refresh has to be requested separately.
 * Binding a cast row sets its label, styles the name line by the total SiteCast count, attaches a
 * fresh SiteCastAdapter2 to the row's site_cast_recycler and wires the row click to
 * castSelectedListener. Selections reported by the nested adapter are passed on to
 * castClickListener.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Cast;
import jp.evralin.dandoliworks.domain.models.SiteCast;

public final class CastListAdapter extends RecyclerView.Adapter<CastListAdapter.CastViewHolder> {
    /**
     * Receives the index that SiteCastAdapter2 reports through onSiteCastSelected, passed on
     * unchanged; it is not this adapter's row position.
     */
    public interface OnCastClickListener {
        void onCastClick(int index);
    }

    /**
     * Called with the clicked cast's id and a name picked by the rule in the row click handler,
     * and only while the whole SiteCast list holds fewer than 5 entries.
     */
    public interface OnCastSelectedListener {
        void onCastSelected(int cast_id, String cast_name);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Starts empty, so before updateCasts getItemCount is 1 and only the footer is shown.
     */
    private List<Cast> casts = CollectionsKt.emptyList();
    /**
     * Holds the SiteCast entries of every cast, not one cast's entries; its size drives the limit
     * of 5, and each row filters it by cast id.
     */
    private List<SiteCast> siteCasts = CollectionsKt.emptyList();

    static public final class CastViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public CastViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Replaced on every cast-row bind, so it refers only to the nested adapter of the row bound
     * most recently.
     */
    private SiteCastAdapter2 siteCastAdapter;
    private OnCastClickListener castClickListener;
    private OnCastSelectedListener castSelectedListener;

    public CastListAdapter() {
        super();
    }

    /**
     * Used by the row click handler so the list is read when the click happens, while the position
     * it indexes with was captured at bind time.
     */
    public static final List<SiteCast> getSiteCasts(CastListAdapter adapter) {
        return adapter.siteCasts;
    }

    public static final List<Cast> getCasts(CastListAdapter adapter) {
        return adapter.casts;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 3 casts give 4 rows, with positions 0 to 2 for casts and 3
        // for the footer.
        return this.casts.size() + 1;
    }

    // The last row is the footer, every other row is a cast
    @Override
    public int getItemViewType(int i) {
        // With 3 casts the count is 4: position 2 gives 3 < 4, so 100 (cast row); position 3 gives
        // 4 < 4, which is false, so 200 (footer).
        return i + 1 < this.getItemCount() ? 100 : 200;
    }

    @Override
    public void onBindViewHolder(CastViewHolder holder, int position) {
        this.bindCastViewHolder(holder, position);
    }

    @Override
    public CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createCastViewHolder(parent, viewType);
    }

    public final OnCastSelectedListener getCastSelectedListener() {
        return this.castSelectedListener;
    }

    public final OnCastClickListener getCastClickListener() {
        return this.castClickListener;
    }

    /**
     * Type 100 inflates the cast row layout and any other type inflates the footer; both use the
     * same holder class, so bind must check the type again before touching cast views.
     */
    public CastViewHolder createCastViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        CastViewHolder castViewHolder;
        if (i == 100) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_info_cast_item, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…cast_item, parent, false)");
            castViewHolder = new CastViewHolder(inflate);
        } else {
            View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_info_cast_footer_item, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate2, "LayoutInflater.from(pare…oter_item, parent, false)");
            castViewHolder = new CastViewHolder(inflate2);
        }
        return castViewHolder;
    }

    /**
     * Keeps the given list references rather than copies, and triggers no rebind, so rows already
     * on screen keep their old content until the adapter is notified.
     */
    public final void updateCasts(List<Cast> list, List<SiteCast> list2) {
        Intrinsics.checkParameterIsNotNull(list, "castList");
        Intrinsics.checkParameterIsNotNull(list2, "siteCastList");
        this.casts = list;
        this.siteCasts = list2;
    }

    public final void setCastClickListener(OnCastClickListener onCastClickListener) {
        this.castClickListener = onCastClickListener;
    }

    public final void setCastSelectedListener(OnCastSelectedListener onCastSelectedListener) {
        this.castSelectedListener = onCastSelectedListener;
    }

    public final void bindCastViewHolder(CastViewHolder castViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(castViewHolder, "holder");
        View view = castViewHolder.getView();
        // Footer rows stop here, so the footer layout needs none of the views looked up below.
        if (this.getItemViewType(i) != 100) {
            return;
        }
        TextView textView = view.findViewById(R.id.cast_cast_name);
        if (textView != null) {
            textView.setText(this.casts.get(i).getText());
        }
        // The limit of 5 counts all site casts, not those of this cast. Once the whole list
        // reaches 5, every row shows the beyond-limit text in gray and hides the icon and chevron;
        // INVISIBLE keeps their space.
        if (this.siteCasts.size() >= 5) {
            TextView textView2 = view.findViewById(R.id.cast_name);
            if (textView2 != null) {
                textView2.setText(view.getResources().getString(R.string.site_cast_beyond_limit));
            }
            TextView textView3 = view.findViewById(R.id.cast_name);
            if (textView3 != null) {
                textView3.setTextColor(ContextCompat.getColor(view.getContext(), R.color.dndNormalGray));
            }
            ImageView imageView = view.findViewById(R.id.cast_icon);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
            ImageView imageView2 = view.findViewById(R.id.cast_chevron);
            if (imageView2 != null) {
                imageView2.setVisibility(View.INVISIBLE);
            }
        } else {
            TextView textView4 = view.findViewById(R.id.cast_name);
            if (textView4 != null) {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                // The site_un_cast_choose resource is used as a format pattern and gets the cast's
                // text as its single argument.
                String string = view.getResources().getString(R.string.site_un_cast_choose);
                Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.site_un_cast_choose)");
                Object[] objArr = new Object[]{this.casts.get(i).getText()};
                String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                textView4.setText(format);
            }
            TextView textView5 = view.findViewById(R.id.cast_name);
            if (textView5 != null) {
                textView5.setTextColor(ContextCompat.getColor(view.getContext(), R.color.dndNormalBlue));
            }
            ImageView imageView3 = view.findViewById(R.id.cast_icon);
            if (imageView3 != null) {
                imageView3.setVisibility(View.VISIBLE);
            }
            ImageView imageView4 = view.findViewById(R.id.cast_chevron);
            if (imageView4 != null) {
                imageView4.setVisibility(View.VISIBLE);
            }
        }

        // Keeps, in their original order, only the site casts whose cast_id equals this cast's id;
        // with cast_ids [1, 2, 1] and cast id 1, two entries remain.
        Iterable iterable = siteCasts;
        Collection collection = new ArrayList();
        for (Object obj : iterable) {
            if (((SiteCast)obj).getCast_id() == this.casts.get(i).getId()) {
                ((List)collection).add(obj);
            }
        }
        Iterable iterable2 = (List)collection;
        // Copies the filtered entries into a new list sized to match; the elements themselves are
        // unchanged.
        Collection collection2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
        for (Object obj : iterable2) {
            collection2.add((SiteCast)obj);
        }
        List siteCastList = (List)collection2;
        // Both branches attach a new SiteCastAdapter2 to this row's site_cast_recycler, so a
        // recycled row never keeps the previous cast's nested adapter; only the non-empty branch
        // sets the selection listener.
        if (!siteCastList.isEmpty()) {
            SiteCastAdapter2 siteCastAdapter2 = new SiteCastAdapter2();
            this.siteCastAdapter = siteCastAdapter2;
            SiteCastAdapter2 siteCastAdapter22 = this.siteCastAdapter;
            if (siteCastAdapter22 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("siteCastAdapter");
            }
            siteCastAdapter22.setSiteCasts(siteCastList);

            RecyclerView recyclerView = view.findViewById(R.id.site_cast_recycler);
            if (recyclerView != null) {
                // The layout manager and adapter are created again on every bind of this row.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                SiteCastAdapter2 siteCastAdapter3 = this.siteCastAdapter;
                if (siteCastAdapter3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("siteCastAdapter");
                }
                recyclerView.setAdapter(siteCastAdapter3);
            }

            SiteCastAdapter2 siteCastAdapter4 = this.siteCastAdapter;
            if (siteCastAdapter4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("siteCastAdapter");
            }
            // castClickListener is read when the nested item is selected, so a listener set after
            // binding still receives the index.
            siteCastAdapter4.setListener(new SiteCastAdapter2.SiteCastClickListener() {
                @Override
                public void onSiteCastSelected(int n) {
                    CastListAdapter.OnCastClickListener onCastClickListener = CastListAdapter.this.getCastClickListener();
                    if (onCastClickListener != null) {
                        onCastClickListener.onCastClick(n);
                    }
                }
            });

        } else {
            SiteCastAdapter2 siteCastAdapter23 = new SiteCastAdapter2();
            this.siteCastAdapter = siteCastAdapter23;
            SiteCastAdapter2 siteCastAdapter24 = this.siteCastAdapter;
            if (siteCastAdapter24 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("siteCastAdapter");
            }
            siteCastAdapter24.setSiteCasts(siteCastList);

            RecyclerView recyclerView2 = view.findViewById(R.id.site_cast_recycler);
            if (recyclerView2 != null) {
                recyclerView2.setHasFixedSize(true);
                recyclerView2.setLayoutManager(new LinearLayoutManager(recyclerView2.getContext()));
                SiteCastAdapter2 siteCastAdapter5 = this.siteCastAdapter;
                if (siteCastAdapter5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("siteCastAdapter");
                }
                recyclerView2.setAdapter(siteCastAdapter5);
            }
        }
        // Not null-checked: the cast row layout must contain R.id.linear or binding throws.
        LinearLayout linearLayout = view.findViewById(R.id.linear);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The limit is checked against the current SiteCast list at click time; at 5 or
                // more entries the click does nothing, matching the beyond-limit styling applied
                // at bind.
                if (getSiteCasts(CastListAdapter.this).size() < 5) {
                    String text = "";
                    CharSequence defaultCastName = getCasts(CastListAdapter.this).get(i).getDefault_cast_name();
                    CharSequence castText = getCasts(CastListAdapter.this).get(i).getText();

                    // The name is taken from whichever of text and default name is set alone; otherwise it stays empty
                    if ((defaultCastName == null || defaultCastName.length() == 0) &&
                            !(castText == null || castText.length() == 0)) {
                        text = getCasts(CastListAdapter.this).get(i).getText();
                        if (text == null) {
                            Intrinsics.throwNpe();
                        }
                    } else if (!(defaultCastName == null || defaultCastName.length() == 0) &&
                            (castText == null || castText.length() == 0)) {
                        text = getCasts(CastListAdapter.this).get(i).getDefault_cast_name();
                        if (text == null) {
                            Intrinsics.throwNpe();
                        }
                    }
                    // Example: text "A" with no default name sends "A"; no text with default "B"
                    // sends "B"; when both or neither are set, the empty string is sent with the
                    // cast id.
                    CastListAdapter.OnCastSelectedListener onCastSelectedListener = CastListAdapter.this.getCastSelectedListener();
                    if (onCastSelectedListener != null) {
                        onCastSelectedListener.onCastSelected(getCasts(CastListAdapter.this).get(i).getId(), text);
                    }
                }
            }
        });
    }
}
