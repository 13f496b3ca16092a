package com.obrolio.upiwallet.ui.removed

import com.obrolio.upiwallet.di.ServiceLocator

/**
 * Suspends, so it must be called from a coroutine.
 */
internal suspend fun undoRemoval(id: String) {
    ServiceLocator.repository.removeForUndo(id)
}
