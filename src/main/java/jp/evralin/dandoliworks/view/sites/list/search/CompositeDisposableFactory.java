/*
 * Kotlin lambda singleton with no arguments that returns a new, empty CompositeDisposable on each
 * invoke; SiteSearchActivity hands INSTANCE to LazyKt.lazy so its container is made on first use.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositeDisposableFactory extends Lambda implements Function0
{
	public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();

	@Override
	public final CompositeDisposable invoke()
	{
		return new CompositeDisposable();
	}

	CompositeDisposableFactory()
	{
		super(0);
	}
}
