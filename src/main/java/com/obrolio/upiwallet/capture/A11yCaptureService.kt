package com.obrolio.upiwallet.capture

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.domain.CaptureWatch
import com.obrolio.upiwallet.domain.categorize.Categorization
import com.obrolio.upiwallet.parse.QualifyVerdict
import com.obrolio.upiwallet.parse.RawCapture
import com.obrolio.upiwallet.parse.ScreenQualifier
import com.obrolio.upiwallet.util.Dbg
import com.obrolio.upiwallet.widget.WidgetUpdater
import kotlinx.coroutines.launch

/**
 * Reads the payment screens of UPI apps: each screen's text becomes a [RawCapture] that
 * [ScreenQualifier] judges and the Reconciler records as a pending payment.
 */
class A11yCaptureService : AccessibilityService() {

    private var upiPackages: Set<String> = emptySet()

    /** The last text read per app; content-changed events repeat it often. */
    private val lastText = HashMap<String, String>()

    override fun onServiceConnected() {
        super.onServiceConnected()
        upiPackages = upiPackages(this)
        // Only UPI apps' events are delivered from now on.
        val info = serviceInfo
        if (upiPackages.isNotEmpty() && info != null) {
            info.packageNames = upiPackages.toTypedArray()
            serviceInfo = info
        }
        CaptureWatch.onServiceBound(this)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val pkg = event?.packageName?.toString() ?: return
        if (pkg !in upiPackages) return
        lastEventAt = System.currentTimeMillis()
        val root = rootInActiveWindow ?: event.source ?: return
        val text = buildString { collectText(root, this, 0) }.trim()
        if (text.isEmpty() || lastText[pkg] == text) return
        lastText[pkg] = text
        val raw = RawCapture(
            source = "a11y",
            text = text,
            packageName = pkg,
            eventType = AccessibilityEvent.eventTypeToString(event.eventType),
            capturedAt = lastEventAt,
        )
        ServiceLocator.appScope.launch { handle(this@A11yCaptureService, raw) }
    }

    override fun onInterrupt() = Unit

    override fun onUnbind(intent: Intent?): Boolean {
        CaptureWatch.onServiceUnbound(this)
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        CaptureWatch.onServiceUnbound(this)
        super.onDestroy()
    }

    /** Depth-first text of every visible node, one line each. */
    private fun collectText(node: AccessibilityNodeInfo, out: StringBuilder, depth: Int) {
        if (depth > MAX_DEPTH || !node.isVisibleToUser) return
        (node.text ?: node.contentDescription)?.toString()?.trim()?.takeIf { it.isNotEmpty() }
            ?.let { out.append(it).append('\n') }
        for (i in 0 until node.childCount) node.getChild(i)?.let { collectText(it, out, depth + 1) }
    }

    companion object {
        /** Time of the newest event from a UPI app; 0 before the first one. */
        @Volatile
        var lastEventAt: Long = 0L

        private const val MAX_DEPTH = 40

        /**
         * The one place that says which apps are UPI payment apps: every installed app that
         * handles `upi://pay` links.
         */
        fun upiPackages(ctx: Context): Set<String> {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"))
            return ctx.packageManager.queryIntentActivities(intent, 0)
                .mapNotNull { it.activityInfo?.packageName }
                .filter { it != ctx.packageName }
                .toSet()
        }

        /** Qualifies one screen and hands a non-rejected one to the Reconciler. */
        suspend fun handle(ctx: Context, raw: RawCapture): String? {
            val result = ScreenQualifier.qualify(raw)
            if (Dbg.enabled) Log.d("UpiWallet", "SCREEN ${raw.packageName} ${result.verdict} ${result.reason}")
            if (result.verdict == QualifyVerdict.REJECTED) return null
            val id = ServiceLocator.reconciler.onScreen(raw, result)
            if (id != null) {
                Categorization.run(ServiceLocator.repository)
                WidgetUpdater.loadAndPush(ctx)
            }
            return id
        }
    }
}
