/*
 * Carries a date picked in the dialog opened by onUpdateCompleteDateFrom into the view model's
 * third date slot. DateSetListener calls invoke with the year, the month already shifted to 1–12,
 * and the day; invoke unboxes them and updateDate calls setThirdDate on the held view model.
 * getOwner names SearchFilterViewModel as the declaring class.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Bound reference to SearchFilterViewModel.setThirdDate, with the view model given at
 * construction as receiver. getName and getSignature describe that target to Kotlin reflection.
 */
final class UpdateCompleteDateFromRef extends FunctionReference implements Function3
{
	UpdateCompleteDateFromRef(SearchFilterViewModel viewModel)
	{
		super(3, viewModel);
	}

	@Override
	public final KDeclarationContainer getOwner()
	{
		return Reflection.getOrCreateKotlinClass(SearchFilterViewModel.class);
	}

	@Override
	public Object invoke(Object year, Object month, Object day)
	{
		// Arguments that are not Numbers fail these casts with ClassCastException.
		updateDate(((Number) year).intValue(), ((Number) month).intValue(), ((Number) day).intValue());
		return Unit.INSTANCE;
	}

	public final void updateDate(int year, int month, int day)
	{
		((SearchFilterViewModel) receiver).setThirdDate(year, month, day);
	}

	@Override
	public final String getName()
	{
		return "setThirdDate";
	}

	@Override
	public final String getSignature()
	{
		return "setThirdDate(III)V";
	}
}
