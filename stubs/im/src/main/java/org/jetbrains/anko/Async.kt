// Stands in for a Kotlin helper library's async calls (org.jetbrains.anko.doAsync, AnkoAsyncContext): the task runs on a
// background thread, with the receiver held weakly.
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** An exception in the task is printed, as the library's default handler does. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    val future = FutureTask {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
    Thread(future, "doAsync").apply { isDaemon = true }.start()
    return future
}
