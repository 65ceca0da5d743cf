/*
 * Base class for the Robolectric UI tests. It boots the app against a new ShopBackend before each
 * test and closes the backend after. Its helpers launch screens, wait, read texts, click, and read
 * the started intents, toasts and dialogs. launch keeps the last controller so leaveAndReturn can
 * cycle that screen's lifecycle. logIn, cart and item write login and cart state through the
 * backend and PersistenceManager, and the tests call them before opening the screens that read
 * that state.
 */
package com.garvovik.alburuj

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import backend.ShopBackend
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import backend.User
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.cart.CartItemDto
import host.Host
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets a fresh backend replacement on 127.0.0.1 and an app pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    /**
     * JUnit makes one instance per test method, so each test gets its own backend and nothing
     * added by one test carries into the next.
     */
    val backend = ShopBackend()
    val app get() = Host.app
    /**
     * A new PersistenceManager is built on each access rather than kept in a field.
     */
    val persistence get() = PersistenceManager(app)

    @Before
    fun boot() = Host.boot(backend)

    @After
    fun stop() = backend.close()

    private lateinit var controller: ActivityController<out Activity>

    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        this.controller = controller
        // The already-true condition makes this call just pass through Host.waitFor. The tab,
        // click and leaveAndReturn helpers do the same after their action.
        Host.waitFor { true }
        return controller.get()
    }

    /**
     * The user leaves the screen last launched and comes back to it.
     */
    fun leaveAndReturn() {
        // Only acts on a screen opened with launch; main() goes through Host.launch and never sets
        // controller, and the lateinit field throws if no launch has happened yet.
        controller.pause().stop().restart().resume()
        Host.waitFor { true }
    }

    fun main() = Host.launch() as MainActivity

    fun MainActivity.tab(position: Int) {
        // The tests use position 1 for offers, 2 for orders and 4 for profile.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(position, true)
        Host.waitFor { true }
    }

    fun waitFor(condition: () -> Boolean) = Host.waitFor(condition = condition)

    fun Activity.texts() = Host.texts(window.decorView)

    fun Activity.waitForText(text: String) = waitFor { texts().contains(text) }

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        Host.waitFor { true }
    }

    /**
     * Each call takes the next recorded intent, so repeated calls read started activities in order
     * and give null once none are left.
     */
    fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun openCart(): MainActivity {
        val activity = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("fragment", "cart"))
        // The cart list exists only after the cart fragment chosen by the fragment extra is shown.
        waitFor { activity.findViewById<View>(R.id.cartItemsRecyclerView) != null }
        return activity
    }

    /**
     * Opens the finalize sheet and waits for the delivery times from cart/options.
     */
    fun MainActivity.order(): Dialog {
        click(R.id.orderItemsButton)
        val sheet = dialog()!!
        // Four radio buttons mean the delivery options have arrived.
        waitFor { sheet.findViewById<RadioGroup>(R.id.cartOptionsRadioGroup).childCount == 4 }
        return sheet
    }

    fun Dialog.chooseTimeAndConfirm(phone: String) {
        (findViewById<RadioGroup>(R.id.cartOptionsRadioGroup).getChildAt(1) as RadioButton).isChecked = true
        findViewById<EditText>(R.id.cartPhoneNumber).setText(phone)
        findViewById<View>(R.id.confirmOrderButton).performClick()
    }

    fun logIn(): User {
        // The same token goes into the backend's token table and the app's stored access token, so
        // both sides agree on this user.
        val user = User(1, "sara@example.com", "secret1", "Sara Ahmed", "249912345678", 2)
        backend.users.add(user)
        backend.tokens["token-1"] = user
        persistence.accessToken = "token-1"
        persistence.isLoggedIn = true
        return user
    }

    fun cart(vararg items: CartItemDto) {
        persistence.cartItems = arrayListOf(*items)
        persistence.cartUUID = "cart-1"
    }

    fun item(productId: Int, quantity: Int = 1): CartItemDto {
        // first throws if the seed has no product with this id. The item copies the English name,
        // price and stock from the seed product.
        val product = backend.seed.products.first { it.id == productId }
        return CartItemDto(productId, product.name.en, product.price, quantity, product.quantity)
    }
}
