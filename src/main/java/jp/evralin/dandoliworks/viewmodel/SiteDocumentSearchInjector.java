/*
 * Static helper that hands a repository provider to a schedule view model through its
 * initRepository method.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteDocumentSearchInjector {
	public static void injectRepository(final ScheduleViewModel viewModel, final RepositoryProvider repositoryProvider) {
		viewModel.initRepository(repositoryProvider);
	}
}
