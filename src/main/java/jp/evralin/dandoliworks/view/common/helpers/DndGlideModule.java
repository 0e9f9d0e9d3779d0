/*
 * Glide setup module that registers a route to decode SVG: SvgDecoder turns an InputStream into an
 * SVG, and SvgDrawableTranscoder turns that into a PictureDrawable. It also replaces the GlideUrl
 * loader, so network image fetches use an OkHttp client with 30-second connect and read timeouts
 * and the User-Agent interceptor.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class DndGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // OkHttp client with 30 second timeouts and a fixed User-Agent
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.addInterceptor(UserAgentInterceptor.INSTANCE);

        // SVG support plus network loading through the OkHttp client
        registry.register(com.caverock.androidsvg.SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, com.caverock.androidsvg.SVG.class, new SvgDecoder())
                .replace(GlideUrl.class, InputStream.class,
                        new OkHttpUrlLoader.Factory((Call.Factory) builder.build()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older-style modules.
        return false;
    }
}
