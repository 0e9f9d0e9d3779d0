/*
 * Holds the site list screen's search state and pages through sites from the site repository.
 * applySearchCondition copies a condition into fields, joining date arrays with "-", updates
 * status selection and keeps the condition object in step. fetchSiteList then sends every field
 * plus the next page number and appends each result page to sites. resetPaging empties the list
 * and the page counter so the reset-and-fetch methods start over, and a failed request undoes its
 * page increment. Recent sites replace the list instead of appending.
 */
package jp.evralin.dandoliworks.viewmodel;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import jp.evralin.dandoliworks.domain.models.Site;
import jp.evralin.dandoliworks.domain.models.SiteStatus;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SiteRepository;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.view.sites.list.search.b.SiteSearchCondition;

public final class SiteListViewModel extends ViewModel {

	private SiteRepository siteRepository;

	private String keyword;
	private ArrayList<SiteStatus> statuses;
	private List<Integer> managerIds;
	private List<Integer> subManagerIds;
	private List<Integer> partnerIds;
	private List<Integer> siteTypeIds;
	private List<Integer> officeIds;
	private String constructionDateFrom;
	private String constructionDateTo;
	private String completeDateFrom;
	private String completeDateTo;
	private String sortOrder;
	/**
	 * Sent as the first list-request argument. clearDashboard sets it to null, which fetchSiteList
	 * treats like any value other than "true".
	 */
	private String dashboard = "true";
	final private int pageSize = 20;
	/**
	 * Starts null and is sent as-is until fetchSiteList assigns it.
	 */
	private String inHouseOnly;

	/**
	 * Incremented before each list request and taken back when it fails, so the first request
	 * after resetPaging asks for page 1, then 2, and so on.
	 */
	private int page;

	/**
	 * Ids of the selected site statuses; updateSelectedIds also mirrors them into each status's
	 * selected flag and into the search condition.
	 */
	private MutableLiveData<List<Integer>> selectedIds = new MutableLiveData<>();
	public final androidx.lifecycle.MutableLiveData<List<Integer>> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * -1 means no count is known yet. resetPaging restores it, and each successful list response
	 * sets the server's total.
	 */
	private ObservableField<Integer> totalCount = new ObservableField<>(-1);
	public final ObservableField<Integer> getTotalCount() {
		return totalCount;
	}

	private ObservableField<Boolean> loading = new ObservableField<>(false);
	public final ObservableField<Boolean> getLoading() {
		return loading;
	}

	private final ObservableField<Boolean> hasFilter = new ObservableField<>(false);
	public final ObservableField<Boolean> getHasFilter() {
		return hasFilter;
	}

	private MutableLiveData<List<Site>> sites = new MutableLiveData<>();
	public final androidx.lifecycle.MutableLiveData<List<Site>> getSites() {
		return sites;
	}

	private MutableLiveData<Site> site = new MutableLiveData<>();
	private String initialKeyword = "";
	private String initialSort = "";

	/**
	 * Stays null until applySearchCondition runs; while it is null, applyKeyword and
	 * updateSelectedIds change only this view model.
	 */
	private SiteSearchCondition searchCondition;

	public final String getKeyword(){
	    return keyword;
    }

	public final void setKeyword(final String keyword) {
	    this.keyword = keyword;
    }

    public final ArrayList<SiteStatus> getStatuses() {
		return this.statuses;
	}

	public final void setStatuses(final ArrayList<SiteStatus> siteStatuses){
	    this.statuses = siteStatuses;
    }

	/**
	 * An empty array gives an empty string, which hasValue counts as unset. A null array would
	 * throw on its length.
	 */
	private final String joinIds(final Integer[] array) {
		final StringBuilder builder = new StringBuilder();
		for (int index = 0; index < array.length; index++) {
			if (index > 0) {
				builder.append("-");
			}
			builder.append(array[index]);
		}
		return builder.toString();
	}

	/**
	 * Only non-empty Lists and non-empty Strings count as set. null and every other type, arrays
	 * included, count as unset.
	 */
	private final boolean hasValue(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof List) {
			return !( (List) obj).isEmpty();
		}

		if (obj instanceof String) {
			return ((String) obj).length() > 0;
		}

		return false;
	}

	// A filter is active when only some statuses are selected or any other condition is set.
	private final void updateFilterFlag() {

		// The status check runs only when some statuses are selected; with none selected, the
		// other conditions decide.
		if (hasValue(selectedIds.getValue())) {
			final List<Integer> selectedIdList = selectedIds.getValue();
			final Integer selectedCount = selectedIdList != null ? selectedIdList.size() : null;
			final ArrayList<SiteStatus> statuses = getStatuses();

			// Example: 3 of 5 statuses selected gives 3 against 5, so a filter is on; all 5
			// selected match and count as no status filter. A null statuses list compares as null
			// and also turns the flag on.
			if (!(Objects.equals(selectedCount, statuses != null ? statuses.size() : null))) {
				hasFilter.set(true);
				return;
			}
		}
		// sortOrder, dashboard and inHouseOnly are not checked, so sorting alone never counts as a
		// filter.
		if (!hasValue(keyword) && !hasValue(managerIds) && !hasValue(subManagerIds) && !hasValue(partnerIds) && !hasValue(siteTypeIds) && !hasValue(officeIds) && !hasValue(constructionDateFrom) && !hasValue(constructionDateTo) && !hasValue(completeDateFrom) && !hasValue(completeDateTo)) {
			hasFilter.set(false);
			return;
		}

		hasFilter.set(true);
	}

	/**
	 * The next fetchSiteList then asks for page 1 and appends to an empty list.
	 */
	private final void resetPaging() {
		page = 0;
		sites.setValue(new ArrayList<>());
		totalCount.set(-1);
	}

	/**
	 * Only toggles loading; the response is stored in neither site nor sites.
	 */
	public final Observable<ListResponseData<Site>> fetchSite(final int siteId) {

		loading.set(true);

		return siteRepository
				.getSite(siteId)
				.doOnNext(new Consumer<ListResponseData<? extends Site>>() {
					@Override
					public void accept(final ListResponseData<? extends Site> data) {
						getLoading().set(false);
					}
				})
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable err) {
						getLoading().set(false);
					}
				});
	}

	/**
	 * Example: ids [1, 3] with statuses of ids 1, 2 and 3 mark 1 and 3 selected and clear 2. null
	 * or empty ids clear every status.
	 */
	public final void updateSelectedIds(final List<Integer> ids) {
		if (this.searchCondition != null) {
			this.searchCondition.setSiteStatusIds(ids);
		}
		if (statuses != null)
			for (final SiteStatus status : statuses) {
				status.setSelected(hasValue(ids) && ids.contains(status.getId()));
			}
		selectedIds.setValue(ids);
	}

	public final void injectRepository(final RepositoryProvider repositoryProvider) {
		this.siteRepository = repositoryProvider.siteRepository();
	}

	/**
	 * Goes through applyKeyword and updateSelectedIds so the stored condition, the status flags
	 * and selectedIds stay in step. It neither fetches nor updates hasFilter, which fetchSiteList
	 * recomputes.
	 */
	public final void applySearchCondition(final SiteSearchCondition searchCondition) {
		this.searchCondition = searchCondition;

		applyKeyword(searchCondition.getKeyword());
		updateSelectedIds(searchCondition.getSiteStatusIds());

		this.managerIds = searchCondition.getManagerIds();
		this.subManagerIds = searchCondition.getSubManagerIds();
		this.partnerIds = searchCondition.getPartnerIds();
		this.siteTypeIds = searchCondition.getSiteTypeIds();
		this.officeIds = searchCondition.getOfficeIds();

		// Date parts arrive as Integer arrays and are stored as joined strings; for example [3, 7,
		// 12] becomes "3-7-12".
		this.constructionDateFrom = this.joinIds(searchCondition.getConstructionDateFrom());
		this.constructionDateTo = this.joinIds(searchCondition.getConstructionDateTo());
		this.completeDateFrom = this.joinIds(searchCondition.getCompleteDateFrom());
		this.completeDateTo = this.joinIds(searchCondition.getCompleteDateTo());

		this.sortOrder = searchCondition.getOrder();
	}

	public final Observable<ListResponseData<List<Site>>> fetchSiteList(final String primeContractPlace) {

		loading.set(true);

		// Recomputed on every request, so the flag matches the conditions actually sent.
		updateFilterFlag();

		// inHouseOnly is assigned only here, so once it is "1" it stays "1" for all later
		// requests.
		if (primeContractPlace == null && !Objects.equals(dashboard, "true")) {
			inHouseOnly = "1";
		}

		// Every field is read at call time, so conditions applied after this call affect only
		// later pages.
		return siteRepository.
				getSiteList(
						dashboard,
						++page,
						pageSize,
						selectedIds.getValue(),
						keyword,
						managerIds, subManagerIds,
						partnerIds,
						siteTypeIds,
						officeIds,
						constructionDateFrom,
						constructionDateTo,
						completeDateFrom,
						completeDateTo,
						sortOrder,
						primeContractPlace,
						inHouseOnly)
				.doOnNext(new Consumer<ListResponseData<? extends List<Site>>>() {
					@Override
					public void accept(final ListResponseData<? extends List<Site>> listResponseData) {
						// Appends to the current list in place and sets that same object again, so
						// observers are notified with the pages gathered so far. For example, 20
						// existing sites plus a 20-item page give 40.
						List<Site> sites = getSites().getValue();
						if (sites == null) {
							sites = new ArrayList<>();
						}

						sites.addAll(listResponseData.getData());
						getSites().setValue(sites);

						getTotalCount().set(listResponseData.getConfig().getTotal());
						getLoading().set(false);
					}
				})
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						// Takes back the increment so that a retry asks for the same page again.
						page--;
						getLoading().set(false);
					}
				});
	}

	/**
	 * Clears paging first so results start again at page 1 instead of being appended.
	 */
	public final Observable<ListResponseData<List<Site>>> resetAndFetchSiteList(final String primeContractPlace) {
		this.resetPaging();
		return this.fetchSiteList(primeContractPlace);
	}

	/**
	 * Does not refetch; the new keyword goes out with the next fetchSiteList.
	 */
	public final void applyKeyword(final String keyword) {
		if (this.searchCondition != null) {
			this.searchCondition.setKeyword(keyword);
		}
		this.keyword = keyword;
	}

	/**
	 * Not paged: page is left alone, and each result replaces sites.
	 */
	public final Observable<ListResponseData<List<Site>>> fetchRecentSiteList() {

		loading.set(true);

		return siteRepository
				.getRecentSiteList()
				.doOnNext(new Consumer<ListResponseData<? extends List<Site>>>() {
					@Override
					public void accept(final ListResponseData<? extends List<Site>> listResponseData) {
						getTotalCount().set(listResponseData.getConfig().getTotal());

						// A fresh list replaces any earlier one, unlike fetchSiteList, which
						// appends.
						final List<Site> sites = new ArrayList<>();
						sites.addAll(listResponseData.getData());
						getSites().setValue(sites);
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
	 * The reset also sets totalCount to -1 until the response arrives.
	 */
	public final Observable<ListResponseData<List<Site>>> resetAndFetchRecentSites() {

		resetPaging();

		return fetchRecentSiteList();
	}

	public final SiteSearchCondition getSearchCondition() {
		return this.searchCondition;
	}

	/**
	 * After this, a fetchSiteList call with null primeContractPlace sets inHouseOnly.
	 */
	public final void clearDashboard(){
		this.dashboard = null;
	}
}
