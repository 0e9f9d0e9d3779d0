/*
 * Declares an abstract binding that exposes the views of a search-and-filter screen as public
 * final fields and holds a protected FilterViewModel. A concrete subclass locates the views,
 * passes them to the constructor in parameter order, and implements setViewModel to store the
 * model and push its values into those views. Nothing in this class reads the model or writes to a
 * view; it only keeps the references so callers and subclasses can reach each view directly.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SearchFragmentBinding extends ViewDataBinding {
    /**
     * Each view field is assigned exactly once, in the constructor, and cannot be reassigned
     * afterwards, so a reference taken from it stays valid for the binding's whole lifetime.
     */
    public final android.widget.ImageView leftIcon;
    public final android.widget.ImageView rightIcon;
    /**
     * Dividers, backgrounds and the overlay are typed as plain View, so any view class in the
     * layout fits these slots, and callers get only the View API without casting.
     */
    public final android.view.View topDivider;
    public final android.view.View bottomDivider;
    public final android.view.View searchBarBackground;
    public final android.view.View filterBackground;
    public final android.view.View sortBackground;
    public final android.view.View overlayView;
    /**
     * Fields run in the same order as the constructor parameters, grouped by name prefix: keyword,
     * history, suggest, result, sort and apply. Keeping both orders aligned makes a mis-wired
     * argument easier to spot.
     */
    public final android.widget.FrameLayout keywordContainer;
    public final android.widget.TextView keywordText;
    public final android.widget.ImageView clearIcon;
    public final android.widget.ImageView micIcon;
    public final android.widget.ImageView cameraIcon;
    public final android.widget.ImageView filterIcon;
    public final android.widget.Button searchButton;
    public final android.widget.FrameLayout historyContainer;
    public final android.widget.TextView historyText;
    public final android.widget.FrameLayout suggestContainer;
    public final android.widget.ImageView suggestIcon;
    public final android.widget.TextView suggestText;
    public final android.widget.TextView suggestSubText;
    public final android.widget.FrameLayout resultContainer;
    public final android.widget.ImageView resultIcon;
    /**
     * Typed as AppCompat's SearchView, so a subclass must pass that class; a platform
     * android.widget.SearchView will not compile here.
     */
    public final androidx.appcompat.widget.SearchView searchView;
    public final android.widget.TextView emptyText;
    public final android.widget.TextView countText;
    public final android.widget.TextView priceText;
    public final android.widget.TextView dateText;
    public final android.widget.TextView areaText;
    public final android.widget.TextView genreText;
    public final android.widget.TextView tagText;
    public final android.widget.FrameLayout sortContainer;
    public final android.widget.TextView sortText;
    public final android.widget.TextView sortLabelText;
    public final android.widget.Spinner sortSpinner;
    public final android.widget.Button applyButton;
    public final android.widget.FrameLayout applyContainer;
    public final android.widget.TextView applyText;
    /**
     * Protected, so subclasses can read it while binding. It holds null until a subclass assigns
     * it, so code that reads it has to allow for null.
     */
    protected jp.evralin.dandoliworks.viewmodel.FilterViewModel mViewModel;

    /**
     * After the three base arguments, 38 views arrive by position. Long runs of same-typed
     * neighbours, such as the seven TextViews from emptyText to tagText, can be swapped without a
     * compile error, which wires the wrong view. No argument is checked for null; each is stored
     * exactly as given.
     */
    protected SearchFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView leftIcon
        , android.widget.ImageView rightIcon
        , android.view.View topDivider
        , android.view.View bottomDivider
        , android.view.View searchBarBackground
        , android.view.View filterBackground
        , android.view.View sortBackground
        , android.view.View overlayView
        , android.widget.FrameLayout keywordContainer
        , android.widget.TextView keywordText
        , android.widget.ImageView clearIcon
        , android.widget.ImageView micIcon
        , android.widget.ImageView cameraIcon
        , android.widget.ImageView filterIcon
        , android.widget.Button searchButton
        , android.widget.FrameLayout historyContainer
        , android.widget.TextView historyText
        , android.widget.FrameLayout suggestContainer
        , android.widget.ImageView suggestIcon
        , android.widget.TextView suggestText
        , android.widget.TextView suggestSubText
        , android.widget.FrameLayout resultContainer
        , android.widget.ImageView resultIcon
        , androidx.appcompat.widget.SearchView searchView
        , android.widget.TextView emptyText
        , android.widget.TextView countText
        , android.widget.TextView priceText
        , android.widget.TextView dateText
        , android.widget.TextView areaText
        , android.widget.TextView genreText
        , android.widget.TextView tagText
        , android.widget.FrameLayout sortContainer
        , android.widget.TextView sortText
        , android.widget.TextView sortLabelText
        , android.widget.Spinner sortSpinner
        , android.widget.Button applyButton
        , android.widget.FrameLayout applyContainer
        , android.widget.TextView applyText
        ) {
        // This call must come first. ViewDataBinding takes the component, the root and
        // _localFieldCount, which sets how many observable slots a subclass can register through
        // updateRegistration.
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.searchBarBackground = searchBarBackground;
        this.filterBackground = filterBackground;
        this.sortBackground = sortBackground;
        this.overlayView = overlayView;
        this.keywordContainer = keywordContainer;
        this.keywordText = keywordText;
        this.clearIcon = clearIcon;
        this.micIcon = micIcon;
        this.cameraIcon = cameraIcon;
        this.filterIcon = filterIcon;
        this.searchButton = searchButton;
        this.historyContainer = historyContainer;
        this.historyText = historyText;
        this.suggestContainer = suggestContainer;
        this.suggestIcon = suggestIcon;
        this.suggestText = suggestText;
        this.suggestSubText = suggestSubText;
        this.resultContainer = resultContainer;
        this.resultIcon = resultIcon;
        this.searchView = searchView;
        this.emptyText = emptyText;
        this.countText = countText;
        this.priceText = priceText;
        this.dateText = dateText;
        this.areaText = areaText;
        this.genreText = genreText;
        this.tagText = tagText;
        this.sortContainer = sortContainer;
        this.sortText = sortText;
        this.sortLabelText = sortLabelText;
        this.sortSpinner = sortSpinner;
        this.applyButton = applyButton;
        this.applyContainer = applyContainer;
        this.applyText = applyText;
    }
    /**
     * The only abstract member. Each concrete layout decides how a FilterViewModel reaches these
     * views and which of the views it fills, so switching models means calling this again.
     */
    public abstract void setViewModel(jp.evralin.dandoliworks.viewmodel.FilterViewModel viewModel);
}
