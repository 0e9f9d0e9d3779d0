package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

/**
 * Static helper that hands a repository provider to the site-list view model so it can take its
 * repository.
 */
public final class SiteListInjector {
	public static void injectRepository(final SiteListViewModel obj, final RepositoryProvider repositoryProvider) {
		obj.injectRepository(repositoryProvider);
	}
}
