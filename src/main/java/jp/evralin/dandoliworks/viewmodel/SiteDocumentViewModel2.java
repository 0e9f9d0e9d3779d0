package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.databinding.k;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.p;

import java.util.ArrayList;
import java.util.List;

import b.a.d.f_2;
import b.a.l;
import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteDocumentRepository;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

/**
 * Loads a site's documents and puts newly added ones ahead of the loaded list.
 */
public final class SiteDocumentViewModel2 extends AndroidViewModel {

	private SiteDocumentRepository siteDocumentRepository;
	private p<List<SiteDocument>> documents = new p<>();
	public final androidx.lifecycle.p<List<SiteDocument>> getDocuments() {
		return documents;
	}

	private androidx.lifecycle.p<SiteDocument> document = new p<>();

	private androidx.lifecycle.p<List<SiteDocument>> newDocuments = new androidx.lifecycle.p<>();
	public final androidx.lifecycle.p<List<SiteDocument>> getNewDocuments() {
		return newDocuments;
	}

	private k<Integer> total = new k<>(-1);
	public final k<Integer> getTotal() {
		return total;
	}

	private k<Boolean> loading = new k<>(false);
	public final k<Boolean> getLoading() {
		return loading;
	}

	/**
	 * Each result goes to documents as it arrives, with no merging. loading is switched false on
	 * both data and error.
	 */
	public final l<List<SiteDocument>> fetchDocuments(final int siteId, final int lastDocumentId) {

		loading.a(true);

		return siteDocumentRepository
				.getDocumentList(siteId, lastDocumentId)
				.doOnNext(new f_2<List<SiteDocument>>() {
					@Override
					public void accept(final List<SiteDocument> documents) {
						getDocuments().b(documents);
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
	 * The result is kept only in the private document field. loading follows the same true/false
	 * rule as the list fetch.
	 */
	public final l<SiteDocument> fetchDocument(final int siteId, final Integer documentId) {

		loading.a(true);

		return siteDocumentRepository
				.getDocument(siteId, documentId)
				.doOnNext(new f_2<SiteDocument>() {
					@Override
					public void accept(final SiteDocument siteDocument) {
						document.b(siteDocument);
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
	 * Leaves loading untouched, unlike the fetch methods.
	 */
	public final l<ResponseData<Object>> deleteDocument(final int siteId, final int documentId) {

		return siteDocumentRepository.deleteDocument(siteId, documentId);
	}

	/**
	 * Added items come first: added [C] with loaded [A, B] gives [C, A, B]. newDocuments receives
	 * only the added items.
	 */
	public final void mergeDocuments(final List<SiteDocument> addedList) {

		newDocuments.b(addedList);

		// The merged result is built in a new list, so the old list object is not changed.
		final List<SiteDocument> documentList = (List<SiteDocument>) documents.a();
		final List<SiteDocument> mergedList = new ArrayList<>();

		for (final SiteDocument site : addedList) {
			mergedList.add(site);
		}
		for (final SiteDocument site : documentList) {
			mergedList.add(site);
		}

		documents.b(mergedList);
	}

	public final void injectRepository(final RepositoryProvider repositoryProvider) {
		this.siteDocumentRepository = repositoryProvider.siteDocumentRepository();
	}

	public SiteDocumentViewModel2(final Application application) {
		super(application);
	}
}
