// Android's part, played by Robolectric: what the device does to start the app and what a person
// sees on its screen. Used by StartApp (the README's start command) and by the tests.
package host

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.ShopBackend
import com.garvovik.alburuj.App
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

object Host {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * Points the app's base-URL setting at the backend and creates the manifest's provider.
     */
    fun boot(backend: ShopBackend) {
        app.getSharedPreferences("PassengerSharedPreferences", 0).edit()
            .putString("BASE_URL_NAME", backend.url).commit()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.garvovik.alburuj.com.squareup.picasso")
    }

    /**
     * Launches the manifest's launcher activity.
     */
    @Suppress("UNCHECKED_CAST")
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /**
     * Runs the main looper, with the app's background calls, until condition holds. Each round
     * moves the clock on by 20 ms, so layout passes and delayed messages run too.
     */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main looper until what the screen shows stays the same for a second.
     */
    fun settle(activity: Activity) {
        var last = ""
        var since = System.currentTimeMillis()
        waitFor(20) {
            val now = texts(activity.window.decorView).joinToString("\n")
            if (now != last) {
                last = now
                since = System.currentTimeMillis()
            }
            System.currentTimeMillis() - since > 1000
        }
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> listOf()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
