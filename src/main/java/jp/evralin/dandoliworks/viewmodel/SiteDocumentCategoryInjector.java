/*
 * Static helper that hands a repository provider to the document-category view model so it can
 * take its repository.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteDocumentCategoryInjector {
	public static void injectRepository(final SiteDocumentCategoryViewModel obj, final RepositoryProvider repositoryProvider) {
		obj.injectRepository(repositoryProvider);
	}
}
