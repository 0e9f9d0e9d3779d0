/*
 * Builds one RepositoryProvider, one AppDatabase and two queue DAOs per component and hands them
 * to view models on request. A Builder takes the required AppModule, and build() passes it to
 * initialize(), which wraps each module factory in a DoubleCheck. Each object is therefore made
 * lazily on its first get() and reused after that. Each public inject(...) overload forwards to a
 * private injectMembers(...) overload for the same view model type, which calls static helpers to
 * set dependencies on the given instance. Most view models receive only the repository;
 * SiteDocumentViewModel also gets the DocumentMultipleQueueDao and SitePhotoUploadViewModel the
 * PhotoMultipleQueueDao.
 */
package jp.evralin.dandoliworks.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.evralin.dandoliworks.domain.data.db.AppDatabase;
import jp.evralin.dandoliworks.domain.data.db.DocumentMultipleQueueDao;
import jp.evralin.dandoliworks.domain.data.db.PhotoMultipleQueueDao;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel;
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel;
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.EvralinMessageViewModel;
import jp.evralin.dandoliworks.viewmodel.FileManageViewModel;
import jp.evralin.dandoliworks.viewmodel.FileManageViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.FilterViewModel;
import jp.evralin.dandoliworks.viewmodel.HomeViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel;
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel;
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel;
import jp.evralin.dandoliworks.viewmodel.NotificationViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.NotificationViewModelKt;
import jp.evralin.dandoliworks.viewmodel.PlaceContractInjector;
import jp.evralin.dandoliworks.viewmodel.PlaceContractViewModel;
import jp.evralin.dandoliworks.viewmodel.PlaceLogViewModel;
import jp.evralin.dandoliworks.viewmodel.PlaceLogViewModelKt;
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel;
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModelKt;
import jp.evralin.dandoliworks.viewmodel.PlaceViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel;
import jp.evralin.dandoliworks.viewmodel.ProfileViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.ProfileViewModelKt;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;
import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;
import jp.evralin.dandoliworks.viewmodel.SettingsViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteDataInjector;
import jp.evralin.dandoliworks.viewmodel.SiteDataViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentCategoryInjector;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentCategoryViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentInjector;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentSearchInjector;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2;
import jp.evralin.dandoliworks.viewmodel.SiteListInjector;
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteReportBaseViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteReportDetailViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportDetailViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteReportSummaryViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportSummaryViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteReportTemplateViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportTemplateViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteReportViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportViewModelInjector;
import jp.evralin.dandoliworks.viewmodel.SiteViewModel;
import jp.evralin.dandoliworks.viewmodel.ViewModelInjectorKt;

/**
 * Implements AppComponent; instances come only from Builder, because the constructor is private.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Passed to both DAO factories below; since it is wrapped in DoubleCheck, any get() made through
   * either factory yields the same AppDatabase.
   */
  private Provider<AppDatabase> appDatabaseProvider;

  /**
   * Holds the PhotoMultipleQueueDao; it is injected only into SitePhotoUploadViewModel.
   */
  private Provider<PhotoMultipleQueueDao> dataStoreProvider;

  /**
   * Holds the single RepositoryProvider that every injectMembers overload reads.
   */
  private Provider<RepositoryProvider> repositoryProvider;

  /**
   * Holds the DocumentMultipleQueueDao; it is injected only into SiteDocumentViewModel.
   */
  private Provider<DocumentMultipleQueueDao> cacheProvider;

  /**
   * The only caller is Builder.build(), which has already checked that appModule is set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh, empty Builder; appModule(...) must be called on it before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Runs once per component from the constructor and creates only providers, not the objects they
   * supply.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck caches the first value the factory returns and gives back that same instance on
    // every later get(). It locks, so concurrent first calls still yield one instance.
    this.repositoryProvider =
        DoubleCheck.provider(RepositoryProviderFactory.create(builder.appModule));
    // Must be assigned before the two DAO providers below, which capture appDatabaseProvider when
    // created; assigning it later would hand them null.
    this.appDatabaseProvider =
        DoubleCheck.provider(AppDatabaseFactory.create(builder.appModule));
    // The PhotoMultipleQueueDao provider is built from the module and the database provider, and
    // is cached like the others.
    this.dataStoreProvider =
        DoubleCheck.provider(QueueDaoFactory.create(builder.appModule, appDatabaseProvider));
    // Same pattern for the DocumentMultipleQueueDao, sharing the database provider with the photo
    // DAO.
    this.cacheProvider =
        DoubleCheck.provider(UploadQueueDaoFactory.create(builder.appModule, appDatabaseProvider));
  }

  /**
   * Each injectMembers overload sets dependencies on an existing instance through a static helper
   * and returns that same instance; Java picks the overload from the argument's static type.
   */
  private AppConfigViewModel injectMembers(AppConfigViewModel instance) {
    SiteReportBaseViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * The helper need not share the view model's name. It compiles only because its first parameter
   * accepts this view model type, so keep each pairing as written when editing.
   */
  private ScheduleViewModel injectMembers(ScheduleViewModel instance) {
    SiteDocumentSearchInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteDocumentCategoryViewModel injectMembers(SiteDocumentCategoryViewModel instance) {
    SiteDocumentCategoryInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Apart from the SitePhotoUploadViewModel overload, this is the only one that passes a second
   * dependency: the DocumentMultipleQueueDao from cacheProvider.
   */
  private SiteDocumentViewModel injectMembers(SiteDocumentViewModel instance) {
    SiteDataInjector.setDatabase(instance, cacheProvider.get());
    SiteDataInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteDocumentViewModel2 injectMembers(SiteDocumentViewModel2 instance) {
    SiteDocumentInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteViewModel injectMembers(SiteViewModel instance) {
    PlaceViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private PlaceContractViewModel injectMembers(PlaceContractViewModel instance) {
    PlaceContractInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteListViewModel injectMembers(SiteListViewModel instance) {
    SiteListInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SitePhotoCategoryViewModel injectMembers(SitePhotoCategoryViewModel instance) {
    SitePhotoCategoryViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SitePhotoListViewModel injectMembers(SitePhotoListViewModel instance) {
    SitePhotoListViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteReportDetailViewModel injectMembers(SiteReportDetailViewModel instance) {
    SiteReportDetailViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SitePhotoViewModel injectMembers(SitePhotoViewModel instance) {
    SitePhotoViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteReportSummaryViewModel injectMembers(SiteReportSummaryViewModel instance) {
    SiteReportSummaryViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteReportTemplateViewModel injectMembers(SiteReportTemplateViewModel instance) {
    SiteReportTemplateViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SiteReportViewModel injectMembers(SiteReportViewModel instance) {
    SiteReportViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private SearchFilterViewModel injectMembers(SearchFilterViewModel instance) {
    SiteDataViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private CrewSwitchViewModel injectMembers(CrewSwitchViewModel instance) {
    CrewSwitchViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private EvralinMessageViewModel injectMembers(EvralinMessageViewModel instance) {
    SettingsViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private FileManageViewModel injectMembers(FileManageViewModel instance) {
    FileManageViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private FilterViewModel injectMembers(FilterViewModel instance) {
    HomeViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private InspectionViewModel injectMembers(InspectionViewModel instance) {
    ProfileViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private MediaUploadViewModel injectMembers(MediaUploadViewModel instance) {
    NotificationViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Uses initRepository rather than injectRepository, but passes the same shared
   * RepositoryProvider instance.
   */
  private NotificationViewModel injectMembers(NotificationViewModel instance) {
    NotificationViewModelKt.initRepository(instance, repositoryProvider.get());
    return instance;
  }

  private PlaceLogViewModel injectMembers(PlaceLogViewModel instance) {
    PlaceLogViewModelKt.initRepository(instance, repositoryProvider.get());
    return instance;
  }

  private PlaceMessageViewModel injectMembers(PlaceMessageViewModel instance) {
    PlaceMessageViewModelKt.initRepository(instance, repositoryProvider.get());
    return instance;
  }

  private ProfileViewModel injectMembers(ProfileViewModel instance) {
    ProfileViewModelKt.initRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Receives the PhotoMultipleQueueDao before the repository, both through ViewModelInjectorKt.
   */
  private SitePhotoUploadViewModel injectMembers(SitePhotoUploadViewModel instance) {
    ViewModelInjectorKt.injectOriginalSitePhotoDao(instance, dataStoreProvider.get());
    ViewModelInjectorKt.initRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Each inject(...) overrides an AppComponent method and discards the return value of
   * injectMembers, since dependencies are set on the caller's own instance. Calling inject again
   * on the same view model passes the same cached instances once more.
   */
  @Override
  public void inject(AppConfigViewModel appConfigViewModel) {
    injectMembers(appConfigViewModel);
  }

  @Override
  public void inject(ScheduleViewModel scheduleViewModel) {
    injectMembers(scheduleViewModel);
  }

  @Override
  public void inject(SiteDocumentCategoryViewModel siteDocumentCategoryViewModel) {
    injectMembers(siteDocumentCategoryViewModel);
  }

  @Override
  public void inject(SiteDocumentViewModel siteDocumentViewModel) {
    injectMembers(siteDocumentViewModel);
  }

  @Override
  public void inject(SiteDocumentViewModel2 siteDocumentViewModel2) {
    injectMembers(siteDocumentViewModel2);
  }

  @Override
  public void inject(SiteViewModel siteViewModel) {
    injectMembers(siteViewModel);
  }

  @Override
  public void inject(PlaceContractViewModel placeContractViewModel) {
    injectMembers(placeContractViewModel);
  }

  @Override
  public void inject(SiteListViewModel siteListViewModel) {
    injectMembers(siteListViewModel);
  }

  @Override
  public void inject(SitePhotoCategoryViewModel sitePhotoCategoryViewModel) {
    injectMembers(sitePhotoCategoryViewModel);
  }

  @Override
  public void inject(SitePhotoListViewModel sitePhotoListViewModel) {
    injectMembers(sitePhotoListViewModel);
  }

  @Override
  public void inject(SiteReportDetailViewModel siteReportDetailViewModel) {
    injectMembers(siteReportDetailViewModel);
  }

  @Override
  public void inject(SitePhotoViewModel sitePhotoViewModel) {
    injectMembers(sitePhotoViewModel);
  }

  @Override
  public void inject(SiteReportSummaryViewModel siteReportSummaryViewModel) {
    injectMembers(siteReportSummaryViewModel);
  }

  @Override
  public void inject(SiteReportTemplateViewModel siteReportTemplateViewModel) {
    injectMembers(siteReportTemplateViewModel);
  }

  @Override
  public void inject(SiteReportViewModel siteReportViewModel) {
    injectMembers(siteReportViewModel);
  }

  @Override
  public void inject(SearchFilterViewModel searchFilterViewModel) {
    injectMembers(searchFilterViewModel);
  }

  @Override
  public void inject(CrewSwitchViewModel crewSwitchViewModel) {
    injectMembers(crewSwitchViewModel);
  }

  @Override
  public void inject(EvralinMessageViewModel evralinMessageViewModel) {
    injectMembers(evralinMessageViewModel);
  }

  @Override
  public void inject(FileManageViewModel fileManageViewModel) {
    injectMembers(fileManageViewModel);
  }

  @Override
  public void inject(FilterViewModel filterViewModel) {
    injectMembers(filterViewModel);
  }

  @Override
  public void inject(InspectionViewModel inspectionViewModel) {
    injectMembers(inspectionViewModel);
  }

  @Override
  public void inject(MediaUploadViewModel mediaUploadViewModel) {
    injectMembers(mediaUploadViewModel);
  }

  @Override
  public void inject(NotificationViewModel notificationViewModel) {
    injectMembers(notificationViewModel);
  }

  @Override
  public void inject(PlaceLogViewModel placeLogViewModel) {
    injectMembers(placeLogViewModel);
  }

  @Override
  public void inject(PlaceMessageViewModel placeMessageViewModel) {
    injectMembers(placeMessageViewModel);
  }

  @Override
  public void inject(ProfileViewModel profileViewModel) {
    injectMembers(profileViewModel);
  }

  @Override
  public void inject(SitePhotoUploadViewModel sitePhotoUploadViewModel) {
    injectMembers(sitePhotoUploadViewModel);
  }

  /**
   * Collects the one required module before the component is built.
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called; build() refuses to proceed while it is null.
     */
    private AppModule appModule;

    /**
     * Private, so builders come only from DaggerAppComponent.builder().
     */
    private Builder() {}

    public AppComponent build() {
      // Throws IllegalStateException naming AppModule when appModule(...) was never called.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Each call makes a new component with its own providers and caches, not shared with
      // components built earlier.
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at once with a NullPointerException instead of deferring the failure to
      // build(); returning this allows chained calls.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
