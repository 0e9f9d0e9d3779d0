package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.databinding.k;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.p;

import java.util.Collections;
import java.util.List;

import b.a.d.f_2;
import b.a.l;
import jp.evralin.dandoliworks.domain.models.SiteDocumentCategory;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteDocumentRepository;

/**
 * Exposes a site's document categories and a loading flag for binding.
 */
public final class SiteDocumentCategoryViewModel extends AndroidViewModel {

	private SiteDocumentRepository siteDocumentRepository;
	private p<List<SiteDocumentCategory>> categories = new p<>();
	public final androidx.lifecycle.p<List<SiteDocumentCategory>> getCategories() {
		return categories;
	}

	private k<Boolean> loading = new k<>(false);
	public final k<Boolean> getLoading() {
		return loading;
	}

	/**
	 * loading gets true when this method is called, not on subscription. Both the data and error
	 * callbacks give it false, so the flag cannot stay stuck after a failure.
	 */
	public final l<List<SiteDocumentCategory>> fetchCategories(final int siteId) {

		loading.a(true);

		return siteDocumentRepository
				.getDocumentCategoryList(siteId)
				.doOnNext(new f_2<List<SiteDocumentCategory>>() {
					@Override
					public void accept(final List<SiteDocumentCategory> categories) {
						getCategories().b(categories);
						getLoading().a(false);
					}
				})
				.doOnError(new f_2<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						getLoading().a(false);
					}
				});
	}

	/**
	 * A single category is published as a one-element list, so observers of categories handle both
	 * fetches the same way.
	 */
	public final l<SiteDocumentCategory> fetchCategory(final int siteId, final int categoryId) {

		loading.a(true);

		return siteDocumentRepository
				.getDocumentCategory(siteId, categoryId)
				.doOnNext(new f_2<SiteDocumentCategory>() {
					@Override
					public void accept(final SiteDocumentCategory category) {
						getCategories().b(Collections.singletonList(category));
						getLoading().a(false);
					}
				})
				.doOnError(new f_2<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						getLoading().a(false);
					}
				});
	}

	/**
	 * Must run before either fetch, because the repository field starts out null.
	 */
	public final void injectRepository(final RepositoryProvider repositoryProvider) {
		this.siteDocumentRepository = repositoryProvider.siteDocumentRepository();
	}

	public SiteDocumentCategoryViewModel(final Application application) {
		super(application);
	}
}
