package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import jp.evralin.dandoliworks.view.common.helpers.AppRequestManager;
import jp.evralin.dandoliworks.view.common.helpers.DndGlideModule;

/**
 * Written by hand in the form Glide's annotation processor gives it (no annotation processing runs
 * in this build): Glide looks this class up by name and hands every request manager it makes to
 * the factory below, so GlideApp.with(...) gets the app's AppRequestManager, and DndGlideModule's
 * registrations (SVG, OkHttp with the user agent) apply.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final DndGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new DndGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
