/*
 * Loads site documents from the document repository and publishes them through LiveData holders
 * and bindable fields. fetchDocuments replaces the document list with the result for a site and
 * last document id, and fetchDocument stores a single document. mergeDocuments puts newly added
 * documents in front of the current list and also exposes them on their own. Each fetch sets
 * loading when it is built and clears it on its first item or on error. Deletion passes straight
 * through to the repository.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteDocumentRepository;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

public final class SiteDocumentViewModel2 extends AndroidViewModel {

	private SiteDocumentRepository siteDocumentRepository;
	private MutableLiveData<List<SiteDocument>> documents = new MutableLiveData<>();
	public final androidx.lifecycle.MutableLiveData<List<SiteDocument>> getDocuments() {
		return documents;
	}

	private androidx.lifecycle.MutableLiveData<SiteDocument> document = new MutableLiveData<>();

	private androidx.lifecycle.MutableLiveData<List<SiteDocument>> newDocuments = new androidx.lifecycle.MutableLiveData<>();
	public final androidx.lifecycle.MutableLiveData<List<SiteDocument>> getNewDocuments() {
		return newDocuments;
	}

	private ObservableField<Integer> total = new ObservableField<>(-1);
	public final ObservableField<Integer> getTotal() {
		return total;
	}

	private ObservableField<Boolean> loading = new ObservableField<>(false);
	public final ObservableField<Boolean> getLoading() {
		return loading;
	}

	/**
	 * Each emitted list replaces documents outright; nothing is appended here.
	 */
	public final Observable<List<SiteDocument>> fetchDocuments(final int siteId, final int lastDocumentId) {

		loading.set(true);

		return siteDocumentRepository
				.getDocumentList(siteId, lastDocumentId)
				.doOnNext(new Consumer<List<SiteDocument>>() {
					@Override
					public void accept(final List<SiteDocument> documents) {
						getDocuments().setValue(documents);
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
	 * The result goes only into the private document holder, not into the documents list.
	 */
	public final Observable<SiteDocument> fetchDocument(final int siteId, final Integer documentId) {

		loading.set(true);

		return siteDocumentRepository
				.getDocument(siteId, documentId)
				.doOnNext(new Consumer<SiteDocument>() {
					@Override
					public void accept(final SiteDocument siteDocument) {
						document.setValue(siteDocument);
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
	 * Leaves loading and both lists untouched.
	 */
	public final Observable<ResponseData<Object>> deleteDocument(final int siteId, final int documentId) {

		return siteDocumentRepository.deleteDocument(siteId, documentId);
	}

	/**
	 * Example: current [A, B] and added [C] give newDocuments [C] and documents [C, A, B].
	 * addedList must not be null because it is iterated directly.
	 */
	public final void mergeDocuments(final List<SiteDocument> addedList) {

		// Published before the merge, so observers of newDocuments see only the added items.
		newDocuments.setValue(addedList);

		final List<SiteDocument> documentList = (List<SiteDocument>) documents.getValue();
		final List<SiteDocument> mergedList = new ArrayList<>();

		for (final SiteDocument site : addedList) {
			mergedList.add(site);
		}
		// A current list that was never set is treated as empty.
		if (documentList != null) {
			for (final SiteDocument site : documentList) {
				mergedList.add(site);
			}
		}

		// A new list object is set, so the previous list value is not changed.
		documents.setValue(mergedList);
	}

	public final void injectRepository(final RepositoryProvider repositoryProvider) {
		this.siteDocumentRepository = repositoryProvider.siteDocumentRepository();
	}

	public SiteDocumentViewModel2(final Application application) {
		super(application);
	}
}
