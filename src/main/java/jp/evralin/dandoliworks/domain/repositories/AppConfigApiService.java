/*
 * Declares the Retrofit endpoints that fetch app settings, the navigation list, and the customer
 * and general default site display items.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.SiteDisplayItem;
import jp.evralin.dandoliworks.domain.repositories.response.Navigate;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * アプリ設定情報API
 */
public interface AppConfigApiService {
  /**
   * The body is expected under a top-level configs key, unwrapped through AppConfigResponse.
   * Retrofit leaves out a query parameter whose value is null.
   */
  @GET("appconfigs")
  Observable<AppConfigResponse<SitesAppConfigResponse>> getSitesAppConfig(@Query("appName") String appName, @Query("prime_contract_place") String primeContractPlace);

  @GET("appconfigs/navigate")
  Observable<List<Navigate>> getNavigate();

    /**
     * Takes the same query parameter as the general variant below; the two differ only in path.
     */
    @GET("customer_default_site_display_items")
    Observable<ResponseData<List<SiteDisplayItem>>> getCustomerDisplayItem(@Query("prime_contract_place") String primeContractPlace);

  @GET("general_default_site_display_items")
  Observable<ResponseData<List<SiteDisplayItem>>> getGeneralDisplayItem(@Query("prime_contract_place") String primeContractPlace);
}
