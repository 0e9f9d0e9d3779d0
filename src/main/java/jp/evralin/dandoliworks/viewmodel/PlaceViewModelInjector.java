/*
 * Static helper that hands a repository provider to a site view model through its
 * setRepositoryProvider method.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class PlaceViewModelInjector {
	public static void injectRepository(final SiteViewModel viewModel, final RepositoryProvider repositoryProvider) {
		viewModel.setRepositoryProvider(repositoryProvider);
	}
}
