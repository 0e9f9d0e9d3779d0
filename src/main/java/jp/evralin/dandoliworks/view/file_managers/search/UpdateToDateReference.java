/*
 * Kotlin function reference bound to one FilterViewModel and used as the date picker callback for
 * the end of the range. invoke unboxes its three numeric arguments and passes them unchanged to
 * setEndDate on the bound receiver, so the month arrives 1-based, as DateSetListener sends it.
 * getOwner, getName and getSignature describe the referenced method for Kotlin reflection.
 */
package jp.evralin.dandoliworks.view.file_managers.search;

import jp.evralin.dandoliworks.viewmodel.FilterViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class UpdateToDateReference extends FunctionReference implements Function3 {
   @Override
   public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(FilterViewModel.class);
   }

   @Override
   public final String getName() {
      return "updateToDate";
   }

   @Override
   public final String getSignature() {
      return "updateToDate(III)V";
   }

   @Override
   public Object invoke(Object year, Object month, Object day) {
      this.updateToDate(((Number)year).intValue(), ((Number)month).intValue(), ((Number)day).intValue());
      return Unit.INSTANCE;
   }

   public final void updateToDate(int year, int month, int day) {
      ((FilterViewModel)this.receiver).setEndDate(year, month, day);
   }

   UpdateToDateReference(FilterViewModel viewModel) {
      super(3, viewModel);
   }
}
