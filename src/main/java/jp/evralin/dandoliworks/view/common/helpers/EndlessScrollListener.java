package jp.evralin.dandoliworks.view.common.helpers;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Calls callbackFn while scrolling down within threshold rows of the list's end, then stays quiet
 * until the first visible position changes, so one scroll position triggers at most one load.
 */
public final class EndlessScrollListener extends RecyclerView.OnScrollListener {
	private int lastVisibleItemCount;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private boolean loading;
	private final LinearLayoutManager layoutManager;
	private int threshold;
	private final Function0<Unit> callbackFn;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Only react while scrolling down
		if (dy > 0) {
			this.visibleItemCount = recyclerView.getChildCount();
			this.firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();
			this.totalItemCount = this.layoutManager.getItemCount();
			// loading starts true and lastVisibleItemCount starts at 0, so nothing fires until the
			// first visible position leaves 0.
			if (this.loading && this.firstVisibleItem != this.lastVisibleItemCount) {
				this.loading = false;
				this.lastVisibleItemCount = this.firstVisibleItem;
			}

			if (!this.loading && this.totalItemCount - this.visibleItemCount <= this.firstVisibleItem + this.threshold) {
				Log.i("Scroll listener", "End reached");
				this.callbackFn.invoke();
				// Set after the callback, so the next trigger waits until the first visible
				// position moves again.
				this.loading = true;
			}
		}

	}

	public EndlessScrollListener(LinearLayoutManager layoutManager, Function0<Unit> callbackFn) {
		super();
		this.layoutManager = layoutManager;
		this.callbackFn = callbackFn;
		this.loading = true;
		this.threshold = 1;
	}
}
