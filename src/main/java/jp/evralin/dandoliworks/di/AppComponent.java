/*
 * Declares the injection component built through DaggerAppComponent. Each inject method fills the
 * injectable members of one view model type. Companion.create builds the component from an
 * AppModule that wraps the Application. Callers obtain an instance through
 * AppComponent.COMPANION.create(app), then call inject on a view model before it uses its injected
 * members.
 */
package jp.evralin.dandoliworks.di;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel;
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel;
import jp.evralin.dandoliworks.viewmodel.FileManageViewModel;
import jp.evralin.dandoliworks.viewmodel.FilterViewModel;
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel;
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel;
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel;
import jp.evralin.dandoliworks.viewmodel.PlaceContractViewModel;
import jp.evralin.dandoliworks.viewmodel.PlaceLogViewModel;
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel;
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;
import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;
import jp.evralin.dandoliworks.viewmodel.EvralinMessageViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentCategoryViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2;
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel;
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportDetailViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportSummaryViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportTemplateViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteReportViewModel;
import jp.evralin.dandoliworks.viewmodel.SiteViewModel;

public interface AppComponent {
    /**
     * Exposes the single Companion instance; create is reached through it.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Each overload takes one concrete view model type, and Dagger injects by the argument's
     * declared type, so every new view model needs its own method here.
     */
    void inject(AppConfigViewModel target);

    void inject(ProfileViewModel target);

    void inject(ScheduleViewModel target);

    void inject(SearchFilterViewModel target);

    void inject(SiteDocumentViewModel2 target);

    void inject(SiteDocumentCategoryViewModel target);

    void inject(SiteDocumentViewModel target);

    void inject(SiteListViewModel target);

    void inject(SitePhotoCategoryViewModel target);

    void inject(SitePhotoListViewModel target);

    void inject(SitePhotoUploadViewModel target);

    void inject(SitePhotoViewModel target);

    void inject(SiteReportDetailViewModel target);

    void inject(SiteReportSummaryViewModel target);

    void inject(SiteReportTemplateViewModel target);

    void inject(SiteReportViewModel target);

    void inject(SiteViewModel target);

    void inject(CrewSwitchViewModel target);

    void inject(EvralinMessageViewModel target);

    void inject(FileManageViewModel target);

    void inject(FilterViewModel target);

    void inject(InspectionViewModel target);

    void inject(MediaUploadViewModel target);

    void inject(NotificationViewModel target);

    void inject(PlaceContractViewModel target);

    void inject(PlaceLogViewModel target);

    void inject(PlaceMessageViewModel target);

    /**
     * Holds the factory method; the private constructor leaves INSTANCE as its only instance.
     */
    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}

        public final AppComponent create(Application app) {
            // Throws at once when app is null, before any module is built.
            Intrinsics.checkParameterIsNotNull(app, "app");
            // A new AppModule and component are built on each call, so two calls give two separate
            // components and object graphs.
            AppComponent component = DaggerAppComponent.builder()
                .appModule(new AppModule(app))
                .build();
            // Fails if the builder returned null; the message quotes the expression that built the
            // component.
            Intrinsics.checkExpressionValueIsNotNull(component, "DaggerAppComponent.build\u2026                 .build()");
            return component;
        }
    }
}
