/*
 * Pages through the photos of one site category and keeps the pages fetched so far. A page counter
 * starts at 0. loadPhotoPage advances it when no page is given, jumps to the given page otherwise,
 * and clears the accumulated list first when the page is 1. Each successful page is appended to
 * photoList, published alone on photoListUpdates, and sets totalCount from the response. A failed
 * next-page load steps the counter back, so a retry asks for the same page. replacePhoto and
 * removePhoto edit the accumulated list in place and republish it, while deletePhoto and
 * updateComment only call the repository.
 */
package jp.evralin.dandoliworks.viewmodel;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.domain.models.SitePhoto;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.SitePhotoRepository;
import jp.evralin.dandoliworks.domain.repositories.response.CommentModifyResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;

/**
 * 現場写真一覧のViewModel。ページ単位の写真取得、コメント更新、削除を行う
 */
public final class SitePhotoListViewModel extends androidx.lifecycle.ViewModel {

    /**
     * 現場写真リポジトリ
     */
    private      SitePhotoRepository sitePhotoRepository;

    /**
     * データ取得中ならtrue
     */
    private androidx.databinding.ObservableField<Boolean> loading    = new androidx.databinding.ObservableField<>(false);

    /**
     * 現在のページ番号
     */
    private int page;

    /**
     * 1ページあたりの取得件数
     */
    private final int pageSize = 24;

    /**
     * 取得済みの写真リスト
     */
    private final androidx.lifecycle.MutableLiveData<List<SitePhoto>> photoList = new androidx.lifecycle.MutableLiveData<>();

    /**
     * 直近に取得したページの写真リスト
     */
    private final androidx.lifecycle.MutableLiveData<List<SitePhoto>> photoListUpdates = new androidx.lifecycle.MutableLiveData<>();

    /**
     * 写真の総数
     */
    private androidx.databinding.ObservableField<Integer> totalCount = new androidx.databinding.ObservableField<>(-1);

    public SitePhotoListViewModel() {
    }

    /**
     * atPageを省略した呼び出し。maskのビット4が立っていればatPageはnullになる
     */
    public static io.reactivex.Observable loadPhotoPage$default(SitePhotoListViewModel viewModel, int siteId, int categoryId, Integer atPage, int mask, Object marker) {
        // When bit 4 of mask is set, the passed atPage is ignored and null is used, which means
        // next page; the marker is unused.
        return viewModel.loadPhotoPage(siteId, categoryId, (mask & 4) != 0 ? null : atPage);
    }

    /**
     * 取得した写真を写真リストに追加します。
     */
    private void addPhotos(List<SitePhoto> photos, boolean toTop) {
        // Mutates the list already held by photoList and sets it again so observers are notified;
        // a null value starts a new list.
        List<SitePhoto> tempList = photoList.getValue();
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        // toTop inserts the page at index 0, otherwise it is appended; with 24 photos held, a new
        // page of 24 lands at indexes 24 to 47.
        tempList.addAll(toTop ? 0 : tempList.size(), photos);
        photoList.setValue(tempList);
    }


    /**
     * 指定ページの写真を取得して写真リストに追加する。atPageがnullなら次のページ
     */
    public io.reactivex.Observable<ListResponseData<List<SitePhoto>>> loadPhotoPage(int siteId, int categoryId, Integer atPage) {
        // With page at 2, a null atPage requests page 3; from the initial 0 it requests page 1.
        if (atPage != null) page = atPage;
        else page++; //for the next page
        // Page 1 starts a fresh list so results are not appended to earlier pages; the clear
        // happens before the request, even if that request later fails.
        if (page == 1) photoList.setValue(null);

        loading.set(true);
        return sitePhotoRepository.getPhotoList(siteId, categoryId, page, pageSize)
                .doOnNext(new io.reactivex.functions.Consumer<ListResponseData<? extends List<SitePhoto>>>() {
                    @Override
                    public void accept(final ListResponseData<? extends List<SitePhoto>> successResponse) {
                        // photoListUpdates gets only this page, while addPhotos folds it into the
                        // accumulated photoList.
                        photoListUpdates.setValue(successResponse.getData());
                        addPhotos(successResponse.getData(), false);
                        // Replaces the initial -1, meaning a total not yet known, with the server
                        // total.
                        totalCount.set(successResponse.getConfig().getTotal());
                        loading.set(false);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable error) {
                        // Only an automatic advance is undone: if page 3 fails it goes back to 2
                        // so the next null call retries 3, while an explicit page stays set.
                        if (atPage == null) page--;
                        loading.set(false);
                    }
                });
    }

    /**
     * 写真リストをクリアして読み込む。ページ未設定なら1ページ目
     */
    public io.reactivex.Observable<ListResponseData<List<SitePhoto>>> loadFirstPage(int siteId, int categoryId) {
        photoList.setValue(null);
        // Reuses a page set by setPage or an earlier load instead of starting at 1: page 0 becomes
        // 1, and page 3 loads only page 3 into the cleared list.
        int nextPage = page == 0 ? page + 1 : page;
        return loadPhotoPage(siteId, categoryId, nextPage);
    }

    /**
     * 現場写真の詳細を取得
     */
    public io.reactivex.Observable<ResponseData<SitePhoto>> getPhotoDetail(int siteId, int photoId) {
        return sitePhotoRepository.getPhotoDetail(siteId, photoId);
    }

    /**
     * 現場写真リポジトリを注入
     */
    public void injectRepository(RepositoryProvider repositoryProvider) {
        sitePhotoRepository = repositoryProvider.sitePhotoRepository();
    }

    /**
     * 取得済みの写真リスト
     */
    public   androidx.lifecycle.MutableLiveData<List<SitePhoto>> getPhotoList() {
        return photoList;
    }

    /**
     * 現在のページを設定
     */
    public void setPage(int atPage) {
        // Only moves the counter; nothing loads until loadPhotoPage or loadFirstPage is called.
        page = atPage;
    }

    /**
     * 直近に取得したページの写真リスト
     */
    public   androidx.lifecycle.MutableLiveData<List<SitePhoto>> getPhotoListUpdates() {
        return photoListUpdates;
    }

    /**
     * ローディング状態
     */
    public   androidx.databinding.ObservableField<Boolean> getLoading() {
        return loading;
    }

    /**
     * 写真の総数
     */
    public   androidx.databinding.ObservableField<Integer> getTotalCount() {
        return totalCount;
    }

    public  io.reactivex.Observable<ListResponseData<Object>> deletePhoto(int siteId, int photoId) {
        // Only sends the delete request; the local list changes only through removePhoto.
        return sitePhotoRepository.deletePhoto(siteId, photoId);
    }

    /**
     * 写真のコメントを更新
     */
    public io.reactivex.Observable<ResponseData<CommentModifyResponse>> updateComment(int siteId, int photoId, String comment) {
        return sitePhotoRepository.putComment(siteId, photoId, comment);
    }

    /**
     * 同じIDの写真を置き換える。一時写真でサムネイル生成中なら元のサムネイルを引き継ぐ
     */
    public SitePhoto replacePhoto(SitePhoto updatedPhoto) {
        List<SitePhoto> photoList = this.photoList.getValue();
        // Without a loaded list the photo is returned as is and the thumbnail check is skipped.
        if (photoList == null) return updatedPhoto;
        SitePhoto oldPhoto = null;
        for (SitePhoto photo : photoList) {
            // Matches by id and stops at the first hit.
            if (photo.getId() == updatedPhoto.getId()) {
                oldPhoto = photo;
                break;
            }
        }
        if (oldPhoto != null) {
            // A temporary photo whose replacement still points at the in-progress thumbnail keeps
            // its old thumb_src; a null is_temporary counts as not temporary, and the text match
            // is case sensitive.
            if (kotlin.jvm.internal.Intrinsics.areEqual(oldPhoto.is_temporary(), true) && kotlin.text.StringsKt.contains(updatedPhoto.getMedia().getThumb_src(), "thumb_in_progress.png", false)) {
                updatedPhoto.getMedia().setThumb_src(oldPhoto.getMedia().getThumb_src());
            }
            final int i = photoList.indexOf(oldPhoto);
            photoList.set(i, updatedPhoto);
            // Setting the same mutated list again notifies observers; a photo not in the list
            // leaves it untouched.
            this.photoList.setValue(photoList);
        }
        return updatedPhoto;
    }

    /**
     * 指定IDの写真を写真リストから削除し、件数を更新する
     *
     * @param photoId 削除する写真のID
     */
    public void removePhoto(int photoId) {
        List<SitePhoto> photoList = this.photoList.getValue();
        if (photoList == null) return;
        SitePhoto foundPhoto = null;
        for (SitePhoto photo : photoList) {
            if (photo.getId() == photoId) {
                foundPhoto = photo;
                break;
            }
        }
        if (foundPhoto != null) {
            final int i = photoList.indexOf(foundPhoto);
            photoList.remove(i);
            this.photoList.setValue(photoList);
            Integer total = totalCount.get();
            // A known total drops by one, so 50 becomes 49; an unknown one, null or the initial
            // -1, is replaced by the count left in the list.
            totalCount.set(total == null || total < 0 ? photoList.size() : total - 1);
        }
    }

    public void refreshPhotoListUpdates() {
        List<SitePhoto> currentList = photoList.getValue();
        // Republishes the whole accumulated list on the channel that otherwise carries only the
        // latest page.
        this.photoListUpdates.setValue(currentList);
    }

    /**
     * 写真リストをクリア
     */
    public void clearPhotos() {
        // Leaves page and totalCount as they are, so a following null-page load continues from the
        // old counter.
        this.photoList.setValue(null);
        this.photoListUpdates.setValue(null);
    }
}
