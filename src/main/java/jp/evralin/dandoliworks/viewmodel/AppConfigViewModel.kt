/*
 * Caches app-wide configuration fetched through two repositories so later getters can read it
 * synchronously. initialize must run first, because both repositories are lateinit. The load and
 * fetch methods return Observables whose side effects fill the caches only once something
 * subscribes. loadPlaceDetails subscribes by itself, building per-place details and caching each
 * place's sites config.
 */
package jp.evralin.dandoliworks.viewmodel

import android.util.Log

import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

import jp.evralin.dandoliworks.domain.models.PrimeContractPlace
import jp.evralin.dandoliworks.domain.models.PrimeContractPlaceDetail
import jp.evralin.dandoliworks.domain.models.SiteDisplayItem
import jp.evralin.dandoliworks.domain.repositories.AppConfigRepository
import jp.evralin.dandoliworks.domain.repositories.PlaceContractRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.response.Navigate
import jp.evralin.dandoliworks.domain.repositories.response.SiteInspectionApprovalStatus
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse

/**
 * アプリケーション全体の設定リソース管理
 */
class AppConfigViewModel : ViewModel() {

  /**
   * Set only by initialize; reading either before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var appConfigRepo: AppConfigRepository
  private lateinit var placeContractRepository: PlaceContractRepository
  private var siteDisplayItems: List<SiteDisplayItem>?

  private val configCache: MutableMap<String, Any>

  //現場:工事のデータセット群
  private val placeDetails: ArrayList<PrimeContractPlaceDetail>
  private var primeContractPlaces: List<PrimeContractPlace>?
  private var navigates: List<Navigate>? = null
  /**
   * Kept so that a new loadPlaceDetails call or onCleared can stop an earlier run.
   */
  private var placeDetailsDisposable: Disposable? = null

  init {
    siteDisplayItems = null
    primeContractPlaces = null
    configCache = mutableMapOf()
    placeDetails = ArrayList()
  }

  fun initialize(repositoryProvider: RepositoryProvider) {
    appConfigRepo = repositoryProvider.appConfigRepository()
    placeContractRepository = repositoryProvider.placeContractRepository()
  }

  /**
   * AppConfigから値を取得・キャッシュする
   * appName : "filemanagers" or "profiles" or "sites" or "notifications" 以外が指定された場合サーバーから取得できません
   */
  fun loadAppConfig(
    appName: String, placeId: String? = null
  ): Observable<Boolean> {

    // Cache keys are appName + placeId, so a null placeId gives, for example, "sites" + null =
    // "sitesnull".
    if (getCachedConfig(appName, placeId) != null) {
      return Observable.just(true)
    } else if (appName == "filemanagers" || appName == "profiles" || appName == "sites" || appName == "notifications") {
      // The response is stored only when the returned Observable is subscribed and emits; a cache
      // hit skips the request entirely.
      return appConfigRepo.getSitesAppConfig(appName, placeId).flatMap { appConfigResponse ->
        configCache[appName + placeId] = appConfigResponse
        Observable.just(true)
      }
    } else {
      // Names outside the four accepted ones emit false rather than an error.
      Log.e("AppConfig", "Unknown appName passed : $appName")
      return Observable.just(false)
    }
  }

  fun getSiteDisplayItems(placeId: String? = null): List<SiteDisplayItem>? {
    if (placeId == null) {
      return siteDisplayItems
    }
    // Per-place items come from loadPlaceDetails; this returns null until that place's detail has
    // been added.
    val placeDetail = placeDetails.firstOrNull { it.primeContractPlace.placeId == placeId }
    return placeDetail?.displayItems
  }

  fun setSiteDisplayItems(siteDisplayItems: List<SiteDisplayItem>?) {
    this.siteDisplayItems = siteDisplayItems
  }

  fun getCachedConfig(appName: String, placeId: String? = null): Any? {
    // Returns null when the cache is empty or the key is absent.
    return if (configCache.isNotEmpty()) configCache[appName + placeId] else null
  }

  /**
   * Returns the live list that loadPlaceDetails clears and refills, not a copy.
   */
  fun getPlaceDetails(): ArrayList<PrimeContractPlaceDetail> {
    return placeDetails
  }

  /**
   * Looks up the key without a placeId (appName + "null"); if loadAppConfig(appName) has not
   * cached a SitesAppConfigResponse there, the cast throws.
   */
  fun getSiteInspectionApprovalStatuses(appName: String): List<SiteInspectionApprovalStatus> {
    return (getCachedConfig(
      appName
    ) as SitesAppConfigResponse).sites.siteInspectionApprovalStatus
  }

  fun setPrimeContractPlaces(players: List<PrimeContractPlace>?) {
    primeContractPlaces = players
  }

  fun getPrimeContractPlaces(): List<PrimeContractPlace>? {
    return primeContractPlaces
  }

  /**
   * placeIdから元請け現場リストを取得し、現場ごとの表示項目とsites設定を読み込む
   */
  fun loadPlaceDetails(placeId: String) {
    // Stopping the previous run first keeps two runs from appending to the same list.
    placeDetailsDisposable?.dispose()
    placeDetails.clear()
    // concatMap handles places one at a time in list order; zip waits for both the display items
    // and the sites config load, whose Boolean result goes unused.
    placeDetailsDisposable = placeContractRepository.getPlaceContractList(placeId).doOnNext {
      setPrimeContractPlaces(it)
    }.flatMapIterable {
      it
    }.concatMap { place ->
      Observables.zip(
        appConfigRepo.getSiteDisplayItem(
          place.placeId
        ),
        Observable.just(place),
        loadAppConfig("sites", place.placeId)
      )
    }.subscribe({ placeInfo ->
      val siteDisplayItems = placeInfo.first
      val place = placeInfo.second

      // Entries accumulate as each zip emits; any error ends the run, so later places are never
      // added.
      placeDetails.add(
        PrimeContractPlaceDetail(
          place, siteDisplayItems
        )
      )
    }, { e -> Log.e("AppConfig", "Failed to load place details", e) })
  }

  override fun onCleared() {
    placeDetailsDisposable?.dispose()
    super.onCleared()
  }

  /**
   * ファイルマネージャーのリンクを表示するか否か（Navigate未取得の場合はnull）
   */
  fun hasFileManagers(): Boolean? {
    // navigates stays null until loadNavigates emits, so this returns null rather than false.
    return navigates?.any { navigate -> navigate.name == "file-managers" }
  }

  ///////////////////////////////////////
  //Rxモナド関数群ここから先は、Observableです
  ///////////////////////////////////////
  /**
   * 現場のDisplayItemを取得して保持する
   */
  fun fetchSiteDisplayItems(): Observable<List<SiteDisplayItem>> {

    // The global items are stored on each emission, and only while a caller is subscribed.
    return appConfigRepo.getSiteDisplayItem().doOnNext { setSiteDisplayItems(it) }
  }

  /**
   * Navigateを取得して保持する（取得済みの場合はそのままtrue）
   */
  fun loadNavigates(): Observable<Boolean> {

    // After the first successful load no request is made; otherwise the fetched list is stored and
    // each emission maps to true.
    return if (navigates != null)
      Observable.just(true)
    else
      appConfigRepo.getNavigate().doOnNext { navigates = it }.flatMap { Observable.just(true) }
  }
}
