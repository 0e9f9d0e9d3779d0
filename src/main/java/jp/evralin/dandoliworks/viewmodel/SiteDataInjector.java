/*
 * Static helpers that wire a site-document view model. One assigns its DAO field directly; the
 * other passes the repository provider to initRepositories.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.data.db.DocumentMultipleQueueDao;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteDataInjector {
	public static void setDatabase(final SiteDocumentViewModel obj, final DocumentMultipleQueueDao database) {
		// Writes the field directly, so originalSiteDocumentDao must be visible within this
		// package.
		obj.originalSiteDocumentDao = database;
	}

	public static void injectRepository(final SiteDocumentViewModel obj, final RepositoryProvider repositoryProvider) {
		obj.initRepositories(repositoryProvider);
	}
}
