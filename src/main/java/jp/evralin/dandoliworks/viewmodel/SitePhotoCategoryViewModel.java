/*
 * Keeps the site photo category list and the chosen sort order for it. injectRepository must run
 * first: it sets the repository and reads the saved sort into sortLabel and sortAscending. Each
 * load method sets loading and returns the repository Observable with side effects attached.
 * categoryList is replaced and loading cleared only once a caller subscribes and a value or an
 * error arrives. The two list loads also look up the saved sort again and pass its tag to the
 * repository. selectSortOption stores a new sort id and refreshes the label fields but does not
 * reload, so the next list load picks the new order up.
 */
package jp.evralin.dandoliworks.viewmodel;

import android.app.Application;

import java.util.List;
import java.util.NoSuchElementException;

import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences;
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SitePhotoRepository;
import jp.evralin.dandoliworks.view.sites.sortselection.SortSelection;

/**
 * 現場写真カテゴリ一覧のViewModel。カテゴリの取得とソート設定の保存を行う
 */
public final class SitePhotoCategoryViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Single shared holder of the sort option list; the null argument selects the marker
     * constructor, which only delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * 現場写真リポジトリ
     */
    private      SitePhotoRepository sitePhotoRepository;

    /**
     * 保存済みソートの取得時に渡すソートID
     */
    private final int sortType = 1;

    /**
     * データ取得中ならtrue
     */
    private      androidx.databinding.ObservableField<Boolean>  loading       = new androidx.databinding.ObservableField<>(false);

    /**
     * 選択中のソートが昇順ならtrue
     */
    private androidx.databinding.ObservableField<Boolean>  sortAscending = new androidx.databinding.ObservableField<>(false);

    /**
     * 選択中のソート名
     */
    private androidx.databinding.ObservableField<String>  sortLabel = new androidx.databinding.ObservableField<>();

    /**
     * APIから取得したカテゴリのリスト
     */
    private androidx.lifecycle.MutableLiveData<List<SitePhotoCategory>> categoryList = new androidx.lifecycle.MutableLiveData<>();

    /**
     * The repository stays null until injectRepository runs, so any load call made before it
     * throws a NullPointerException.
     */
    public SitePhotoCategoryViewModel(final Application application) {
        super(application);
    }

    /**
     * 保存されたソートIDに一致するソート方法を返す
     *
     * @return    現在のソート状態
     */
    private SortSelection getCurrentSortOption() {
        // Reads the stored sort id, passing sortType through unchanged, then returns the first
        // option in the Companion list with that id.
        final int savedSortId = SitePhotoPreferences.Companion.getSitePhotoCategorySort(getApplication(), sortType);
        for (SortSelection sortSelection : Companion.getSortOptions()) {
            if (sortSelection.getId() == savedSortId) {
                return sortSelection;
            }
        }
        // A stored id outside the option ids 1 to 8 ends here, and the exception propagates out of
        // injectRepository, loadCategories and loadImageCategories.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    public static final class Companion {

        /**
         * @return 選択可能なソート方法の一覧
         */
        public final List<SortSelection> getSortOptions() {
            // Each call builds a new list of eight options with ids 1 to 8: an ascending and a
            // descending entry for each of four keys (category creation, name, photo posting,
            // photo update). Odd ids carry true and even ids false in the first boolean argument,
            // and the id is the value saved to preferences.
            return kotlin.collections.CollectionsKt.listOf(new SortSelection(1, "カテゴリ作成日順 (デフォルト)", null, "カテゴリ作成日", "category_asc", true, false, 68, null), new SortSelection(2, "カテゴリ作成日降順", null, "カテゴリ作成日", "category_desc", false, false, 68, null), new SortSelection(3, "名称順", null, "名称", "orig_src_asc", true, false, 68, null), new SortSelection(4, "名称降順", null, "名称", "orig_src_desc", false, false, 68, null), new SortSelection(5, "写真投稿日順", null, "写真投稿日", "created_asc", true, false, 68, null), new SortSelection(6, "写真投稿日降順", null, "写真投稿日", "created_desc", false, false, 68, null), new SortSelection(7, "写真更新日順", null, "写真更新日", "modified_asc", true, false, 68, null), new SortSelection(8, "写真更新日降順", null, "写真更新日", "modified_desc", false, false, 68, null));
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }


    /**
     * 選択中のソート順でカテゴリ一覧を取得
     */
    public io.reactivex.Observable<List<SitePhotoCategory>> loadCategories(int siteId) {
        // loading turns true as soon as this is called, before anything subscribes.
        this.loading.set(true);
        SortSelection sort = getCurrentSortOption();

        // The sort is read from preferences at call time, so a sort chosen later only takes effect
        // with a new call.
        return sitePhotoRepository.getPhotoCategoryList(siteId, sort.getTag())
                .doOnNext(new io.reactivex.functions.Consumer<List<SitePhotoCategory>>() {
                    @Override
                    public void accept(final List<SitePhotoCategory> categories) {
                        // Each emitted list replaces the whole value of categoryList, the same
                        // object getCategoryList returns.
                        getCategoryList().setValue(categories);
                        loading.set(false);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable error) {
                        // On error the previous list stays in categoryList; only the loading flag
                        // resets, and the error still reaches the subscriber.
                        loading.set(false);
                    }
                });
    }

    /**
     * 指定したカテゴリを1件だけ取得
     */
    public io.reactivex.Observable<SitePhotoCategory> loadCategory(int siteId, final int categoryId) {
        loading.set(true);

        return sitePhotoRepository.getPhotoCategory(siteId, categoryId)
                .doOnNext(new io.reactivex.functions.Consumer<SitePhotoCategory>() {
                    @Override
                    public void accept(SitePhotoCategory category) {
                        // Replaces any previously loaded list with a one-element list holding just
                        // this category.
                        categoryList.setValue(kotlin.collections.CollectionsKt.listOf(category));
                        loading.set(false);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable error) {
                        loading.set(false);
                    }
                });
    }


    /**
     * Must run before any load method; it also fills the sort label fields at once from the saved
     * preference.
     */
    public void injectRepository(RepositoryProvider repositoryProvider) {
        sitePhotoRepository = repositoryProvider.sitePhotoRepository();

        refreshSortState();
    }

    /**
     * sort情報を更新
     */
    private void refreshSortState() {
        // Copies the saved option's name and ascending flag into the fields that getSortLabel and
        // getSortAscending expose.
        final SortSelection sort = getCurrentSortOption();
        this.sortLabel.set(sort.getName());
        this.sortAscending.set(sort.isAscending());
    }


    /**
     * 選択中のソート順で画像のあるカテゴリ一覧を取得
     */
    public io.reactivex.Observable<List<SitePhotoCategory>> loadImageCategories(int siteId) {
        this.loading.set(true);
        SortSelection sort = getCurrentSortOption();

        // Same flow as loadCategories but through the image-only repository call; both write
        // categoryList, so whichever load emits last wins.
        return sitePhotoRepository.getPhotoCategoryListImageOnly(siteId, sort.getTag())
                .doOnNext(new io.reactivex.functions.Consumer<List<SitePhotoCategory>>() {
                    @Override
                    public void accept(final List<SitePhotoCategory> categories) {
                        getCategoryList().setValue(categories);
                        loading.set(false);
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable error) {
                        loading.set(false);
                    }
                });

    }

    public   androidx.databinding.ObservableField<Boolean> getLoading() {
        return this.loading;
    }

    public androidx.databinding.ObservableField<Boolean> getSortAscending() {
        return this.sortAscending;
    }

    public androidx.databinding.ObservableField<String> getSortLabel() {
        return this.sortLabel;
    }

    /**
     * 選択したソートIDを保存
     */
    public void selectSortOption(final int sortId) {
        // The id is checked against the option list before saving, so an unknown id saves nothing
        // and throws below; a matching id is saved, then the label fields are refreshed from
        // preferences.
        for (SortSelection sort : Companion.getSortOptions()) {
            if (sort.getId() == sortId) {
                SitePhotoPreferences.Companion.saveSitePhotoCategorySort(getApplication(), sort.getId());
                refreshSortState();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    public androidx.lifecycle.MutableLiveData<List<SitePhotoCategory>> getCategoryList() {
        return categoryList;
    }

}
