package com.obrolio.upiwallet.work

/**
 * Runs the background-sweep steps in order: capture tick, reconcile sweep, budget check.
 * A throwing capture tick does not skip the reconcile sweep, and the budget check may
 * fail independently. Each failure is reported through [onFailure]. Returns true only
 * when the reconcile sweep succeeded. The sub-steps are injected, so there is no
 * Android/worker dependency.
 */
suspend fun runReconcileSteps(
    tick: suspend () -> Unit,
    sweep: suspend () -> Unit,
    budget: suspend () -> Unit,
    onFailure: (String, Throwable) -> Unit,
): Boolean {
    // Throwable includes coroutine cancellation, which is reported here without stopping later
    // steps.
    try { tick() } catch (t: Throwable) { onFailure("capture check", t) }
    // Only the sweep decides the result. Tick and budget failures are reported but leave it true.
    val reconcileOk = try { sweep(); true } catch (t: Throwable) { onFailure("reconcile sweep", t); false }
    try { budget() } catch (t: Throwable) { onFailure("budget check", t) }
    return reconcileOk
}
