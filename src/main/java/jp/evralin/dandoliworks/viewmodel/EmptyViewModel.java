/*
 * Defines a lifecycle-aware view model with no state or behavior of its own.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.lifecycle.ViewModel;

public final class EmptyViewModel extends ViewModel {
}
