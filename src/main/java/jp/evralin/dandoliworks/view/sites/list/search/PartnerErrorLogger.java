/*
 * Shared RxJava error handler for the partner list fetch; it only prints the throwable's stack
 * trace and nothing else.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import io.reactivex.functions.Consumer;

final class PartnerErrorLogger<T> implements Consumer<Throwable>
{
	public static final PartnerErrorLogger INSTANCE = new PartnerErrorLogger<>();

	@Override
	public final void accept(Throwable e)
	{
		e.printStackTrace();
	}

	PartnerErrorLogger() {}
}
