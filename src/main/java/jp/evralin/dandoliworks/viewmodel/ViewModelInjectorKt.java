/*
 * Wires a SitePhotoUploadViewModel: the dao is written straight into its field, and the repository
 * provider goes to setRepositories.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.data.db.PhotoMultipleQueueDao;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

// Hands the dao and the repository provider to the view model.
public final class ViewModelInjectorKt {
    public static void injectOriginalSitePhotoDao(SitePhotoUploadViewModel viewModel, PhotoMultipleQueueDao dao) {
        // Assigned directly, so this relies on originalSitePhotoDao being visible within this
        // package.
        viewModel.originalSitePhotoDao = dao;
    }

    public static void initRepository(SitePhotoUploadViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.setRepositories(repositoryProvider);
    }
}
