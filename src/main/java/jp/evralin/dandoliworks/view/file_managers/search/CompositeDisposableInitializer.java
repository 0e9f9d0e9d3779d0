/*
 * Zero-argument Kotlin function object whose invoke builds a new CompositeDisposable. The shared
 * INSTANCE is handed to LazyKt.lazy, so each Lazy runs it at most once, on first access.
 */
package jp.evralin.dandoliworks.view.file_managers.search;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositeDisposableInitializer extends Lambda implements Function0 {
   public static final CompositeDisposableInitializer INSTANCE = new CompositeDisposableInitializer();

   public final CompositeDisposable createDisposable() {
      return new CompositeDisposable();
   }

   CompositeDisposableInitializer() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.createDisposable();
   }
}
