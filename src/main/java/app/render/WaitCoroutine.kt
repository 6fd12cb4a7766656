/*
 * Coroutine body that only calls flushPending on DocumentModel's shared change notifier.
 */
package app.render

import kotlinx.coroutines.CoroutineScope

class WaitCoroutine : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        DocumentModel.changeNotifier.flushPending()
    }
}
