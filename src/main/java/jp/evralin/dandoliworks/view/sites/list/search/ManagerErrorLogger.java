/*
 * Shared RxJava error handler for the manager and sub-manager fetches; it only prints the
 * throwable's stack trace.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import io.reactivex.functions.Consumer;

final class ManagerErrorLogger<T> implements Consumer<Throwable>
{
	public static final ManagerErrorLogger INSTANCE = new ManagerErrorLogger<>();

	@Override
	public final void accept(Throwable e)
	{
		e.printStackTrace();
	}

	ManagerErrorLogger() {}
}
