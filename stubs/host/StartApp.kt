// The README's start command: starts the backend replacement, then starts the app on Robolectric as
// Android would, saves a picture of the screen (target/screen.png) and prints the texts on it.
package host

import backend.ShopBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        ShopBackend().use { backend ->
            Host.boot(backend)
            val activity = Host.launch()
            Host.settle(activity)
            Host.screenshot(activity, File("target/screen.png"))
            println("== on screen (picture: target/screen.png) ==")
            Host.texts(activity.window.decorView).forEach { println(it) }
        }
    }
}
