/*
 * Static entry point that hands a RepositoryProvider to a CrewSwitchViewModel; its lateinit
 * repositories stay unset until this runs.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class CrewSwitchViewModelInjector {
    /**
     * Forwards the provider to initRepository.
     */
    public static final void injectRepository(CrewSwitchViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
