/*
 * Loads document categories for a site from the document repository and publishes them through a
 * LiveData list and a bindable loading flag. Both fetch methods set loading as soon as they build
 * the stream, then clear it on the first emitted item or on error. The list is replaced either by
 * the full result or by a one-element list holding a single category. The repository must be
 * injected before either fetch is called.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.SiteDocumentCategory;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteDocumentRepository;

public final class SiteDocumentCategoryViewModel extends AndroidViewModel {

	private SiteDocumentRepository siteDocumentRepository;
	private MutableLiveData<List<SiteDocumentCategory>> categories = new MutableLiveData<>();
	public final androidx.lifecycle.MutableLiveData<List<SiteDocumentCategory>> getCategories() {
		return categories;
	}

	private ObservableField<Boolean> loading = new ObservableField<>(false);
	public final ObservableField<Boolean> getLoading() {
		return loading;
	}

	/**
	 * Returns the stream without subscribing: loading turns true at once, but the side effects
	 * below run only once a caller subscribes.
	 */
	public final Observable<List<SiteDocumentCategory>> fetchCategories(final int siteId) {

		loading.set(true);

		return siteDocumentRepository
				.getDocumentCategoryList(siteId)
				.doOnNext(new Consumer<List<SiteDocumentCategory>>() {
					@Override
					public void accept(final List<SiteDocumentCategory> categories) {
						// LiveData.setValue must be called on the main thread, so items must
						// arrive there for this to work.
						getCategories().setValue(categories);
						getLoading().set(false);
					}
				})
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						getLoading().set(false);
					}
				});
	}

	public final Observable<SiteDocumentCategory> fetchCategory(final int siteId, final int categoryId) {

		loading.set(true);

		return siteDocumentRepository
				.getDocumentCategory(siteId, categoryId)
				.doOnNext(new Consumer<SiteDocumentCategory>() {
					@Override
					public void accept(final SiteDocumentCategory category) {
						// Wraps the single category in an immutable one-element list, replacing
						// any list set before.
						getCategories().setValue(Collections.singletonList(category));
						getLoading().set(false);
					}
				})
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						getLoading().set(false);
					}
				});
	}

	/**
	 * Until this runs, siteDocumentRepository is null and both fetch methods would throw
	 * NullPointerException.
	 */
	public final void injectRepository(final RepositoryProvider repositoryProvider) {
		this.siteDocumentRepository = repositoryProvider.siteDocumentRepository();
	}

	public SiteDocumentCategoryViewModel(final Application application) {
		super(application);
	}
}
