/*
 * Zip combiner that casts both inputs to Boolean and returns them as a Kotlin Pair, first then
 * second.
 */
package jp.evralin.dandoliworks.view.file_managers.search;

import io.reactivex.functions.BiFunction;

import kotlin.Pair;

public final class BooleanPairCombiner<T1, T2, R> implements BiFunction<T1, T2, R> {
   @Override
   public final R apply(T1 t1, T2 t2) {
      boolean second = (Boolean)t2;
      boolean first = (Boolean)t1;
      return (R)(new Pair<>(first, second));
   }
}
