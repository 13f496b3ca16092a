package com.obrolio.upiwallet.ui.removed

import com.obrolio.upiwallet.di.ServiceLocator

/**
 * Takes back the last put-back: removes the payment again.
 * Suspends, so it must be called from a coroutine.
 */
internal suspend fun undoPutBack(id: String) {
    ServiceLocator.repository.removeForUndo(id)
}
