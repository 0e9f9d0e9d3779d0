package androidx.databinding;

/**
 * The component interface the data-binding runtime passes to every binding; empty, since the
 * app's layouts use no instance binding adapters.
 */
public interface DataBindingComponent {
}
