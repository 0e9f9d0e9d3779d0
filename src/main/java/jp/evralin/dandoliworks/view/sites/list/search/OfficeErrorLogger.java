/*
 * Shared RxJava error handler for the office list fetch; it only prints the throwable's stack
 * trace and nothing else.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import io.reactivex.functions.Consumer;

final class OfficeErrorLogger<T> implements Consumer<Throwable>
{
	public static final OfficeErrorLogger INSTANCE = new OfficeErrorLogger<>();

	@Override
	public final void accept(Throwable e)
	{
		e.printStackTrace();
	}

	OfficeErrorLogger() {}
}
