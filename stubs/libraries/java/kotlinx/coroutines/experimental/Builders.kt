// STAND-IN for kotlinx.coroutines.experimental (the 0.x coroutines API), which cannot run on
// Kotlin 1.7's stdlib and is not served. Not the real library: only the members the app's files
// call (launch, async, withContext, Job, CommonPool), each handed on to kotlinx-coroutines 1.6.4.
// As in 0.x, launch/async are top-level (no scope); they start on GlobalScope, so a coroutine is
// never a child of another one and cancel() stops only the one it is called on.
@file:OptIn(DelicateCoroutinesApi::class)

package kotlinx.coroutines.experimental

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.async as scopeAsync
import kotlinx.coroutines.launch as scopeLaunch

/** The handle `launch` returns: `job?.cancel()`, `join()`. */
typealias Job = kotlinx.coroutines.Job

/** 0.x's shared background pool: the Default dispatcher. */
val CommonPool: CoroutineDispatcher
    get() = Dispatchers.Default

/** Starts [block] on [context] (the background pool when none is given); returns at once. */
fun launch(context: CoroutineContext = CommonPool, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.scopeLaunch(context, block = block)

/** Starts [block] on [context] (the background pool when none is given); `await()` gives its result. */
fun <T> async(context: CoroutineContext = CommonPool, block: suspend CoroutineScope.() -> T): Deferred<T> =
    GlobalScope.scopeAsync(context, block = block)

/** Runs [block] on [context] and suspends the caller until it returns its result. */
suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(context, block)
