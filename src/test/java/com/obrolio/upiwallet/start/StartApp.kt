package com.obrolio.upiwallet.start

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start here: launches MainActivity under Robolectric (the app's host on this machine),
 * prints the text visible on the first screen and saves a picture of it as start.png in the build
 * folder. Run with `mvn -q test -Dtest=StartApp`. Not a test of any job.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Let the database loads land and the first transitions finish.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
        val decor = activity.window.decorView

        // PixelCopy renders through the hardware pipeline, which the glass blur needs; the
        // frame it draws also lays out the lazy lists whose text is read below.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        var copied = -1
        PixelCopy.request(activity.window, bitmap, { copied = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        check(copied == PixelCopy.SUCCESS) { "screen copy failed: $copied" }
        val root = findComposeRoot(decor)
        println("---- UPI Wallet: text on screen ----")
        if (root == null) println("(no Compose content)")
        else visibleText(root.semanticsOwner.rootSemanticsNode, decor.width, decor.height).forEach(::println)

        val out = File(buildDir(), "start.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screen saved to ${out.absolutePath} ----")
    }

    private fun findComposeRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findComposeRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /** One line per merged node that shows text or a description inside the window. */
    private fun visibleText(node: SemanticsNode, w: Int, h: Int): List<String> {
        val b = node.boundsInWindow
        val onScreen = b.right > 0 && b.bottom > 0 && b.left < w && b.top < h && b.width > 0 && b.height > 0
        val own = if (!onScreen) emptyList() else listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" · ") { it.text },
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" },
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" · ")?.let { "($it)" },
        ).filter { it.isNotBlank() }
        return own + node.children.flatMap { visibleText(it, w, h) }
    }

    /** The -DbuildDir folder, else the one surefire's tmp dir sits in, else target/. */
    private fun buildDir(): File = System.getProperty("buildDir")?.let(::File)
        ?: File(System.getProperty("java.io.tmpdir")).takeIf { it.name == "tmp" }?.parentFile
        ?: File("target")
}
