/*
 * Robolectric tests of the cart screen in MainActivity. They cover changing quantities, removing
 * lines, the running total, the copy of the open cart on the backend, the finalize sheet and order
 * submission. Each test fills the stored cart and opens the cart. It then checks the visible total
 * and rows against persistence and the backend.
 */
package com.garvovik.alburuj

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.garvovik.alburuj.ui.login.LoginActivity
import com.garvovik.alburuj.ui.main.MainActivity
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CartTest : ShopTest() {
    private fun MainActivity.row(position: Int) =
        findViewById<RecyclerView>(R.id.cartItemsRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    private fun MainActivity.total() = findViewById<TextView>(R.id.cartTotal).text.toString()

    @Test
    fun quantitiesRemovalTotalSyncAndConfirmWhileLoggedOut() {
        cart(item(1, 2), item(3))
        val activity = openCart()
        // The prices follow from these totals: 2 × 2.50 for product 1 plus 3.00 for product 3 is
        // 8.00, and one more of product 1 makes 10.50.
        waitFor { activity.total() == "8.00" }
        activity.row(0).findViewById<View>(R.id.increaseCartItem).performClick()
        waitFor { activity.total() == "10.50" }
        activity.row(0).findViewById<View>(R.id.decreaseCartItem).performClick()
        waitFor { activity.total() == "8.00" }
        // One is the least; below it only removal goes.
        activity.row(1).findViewById<View>(R.id.decreaseCartItem).performClick()
        assertEquals(listOf(2, 1), persistence.cartItems!!.map { it.quantity })
        // Removing row 0 drops product 1 and leaves 1 × 3.00.
        activity.row(0).findViewById<View>(R.id.removeItem).performClick()
        waitFor { activity.total() == "3.00" }
        assertEquals(listOf(3), persistence.cartItems!!.map { it.productId })
        // The removal must also reach the backend's open cart kept under cart-1.
        waitFor { backend.openCarts["cart-1"]?.map { it.get("id").asInt } == listOf(3) }
        val sheet = activity.order()
        // The fourth option of the radio group shows the urgent surcharge in its label.
        val urgent = (sheet.findViewById<RadioGroup>(R.id.cartOptionsRadioGroup).getChildAt(3) as RadioButton).text
        assertEquals("Urgent delivery (+ 5.0)", urgent.toString())
        sheet.chooseTimeAndConfirm("0912345678")
        // Confirming while logged out submits nothing and starts LoginActivity instead.
        assertEquals(LoginActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }

    @Test
    fun increaseStopsAtTheAllowedQuantity() {
        cart(item(3, 5))
        val activity = openCart()
        // 5 × 3.00. Five is the most this product allows, so the increase is refused and both the
        // row and storage stay at 5.
        waitFor { activity.total() == "15.00" }
        activity.row(0).findViewById<View>(R.id.increaseCartItem).performClick()
        assertEquals("Insufficient quantity", toast())
        assertEquals("5", activity.row(0).findViewById<TextView>(R.id.cartItemCount).text.toString())
        assertEquals(5, persistence.cartItems!!.single().quantity)
    }

    @Test
    fun emptyCartShowsTheEmptyState() {
        val activity = openCart()
        waitFor { activity.findViewById<View>(R.id.emptyCartTextView).isShown }
        assertTrue(activity.texts().contains("Your cart is empty"))
    }

    @Test
    fun submitsTheOrderWhenLoggedIn() {
        logIn()
        cart(item(1, 2), item(8))
        val activity = openCart()
        activity.order().chooseTimeAndConfirm("0912345678")
        // After success, the backend holds exactly one order with delivery time id 2 and the lines
        // in cart order. Product 1's seeded stock reads 38, and both the stored cart and its UUID
        // are cleared.
        waitFor { (dialog() as? SweetAlertDialog)?.alerType == SweetAlertDialog.SUCCESS_TYPE }
        val order = backend.orders.single()
        assertEquals("2", order.deliveryTime!!.id)
        assertEquals(listOf(1 to 2, 8 to 1), order.lines.map { it.productId to it.quantity })
        assertEquals(38, backend.seed.products.first { it.id == 1 }.quantity)
        assertEquals(null, persistence.cartItems)
        assertEquals(null, persistence.cartUUID)
        assertTrue(activity.findViewById<View>(R.id.emptyCartTextView).isShown)
    }

    @Test
    fun insufficientQuantitiesAreShownAndMarked() {
        logIn()
        // Product 3's stock is set to 2 while the cart asks for 4. The order is rejected with an
        // error dialog naming the product and its limit. Only that line is flagged isExceeded, and
        // its name turns red.
        backend.seed.products.first { it.id == 3 }.quantity = 2
        cart(item(1), item(3, 4))
        val activity = openCart()
        activity.order().chooseTimeAndConfirm("0912345678")
        waitFor { (dialog() as? SweetAlertDialog)?.alerType == SweetAlertDialog.ERROR_TYPE }
        assertTrue(Host.texts(dialog()!!.window!!.decorView).any { it.contains("Mangoes: at most 2") })
        assertEquals(listOf(false, true), persistence.cartItems!!.map { it.isExceeded })
        val red = ContextCompat.getColor(app, R.color.red_300)
        waitFor { activity.row(1).findViewById<TextView>(R.id.cartItemName).currentTextColor == red }
        assertTrue(backend.orders.isEmpty())
    }

    @Test
    fun confirmWithoutDeliveryTimeOrContactShowsTheError() {
        logIn()
        cart(item(1))
        val activity = openCart()
        val sheet = activity.order()
        sheet.findViewById<View>(R.id.confirmOrderButton).performClick()
        // Checks run in order, delivery time first and then phone or location; neither failure
        // reaches the backend.
        waitFor { toast() == "Please select a delivery time" }
        (sheet.findViewById<RadioGroup>(R.id.cartOptionsRadioGroup).getChildAt(0) as RadioButton).isChecked = true
        sheet.findViewById<View>(R.id.confirmOrderButton).performClick()
        waitFor { toast() == "Please write a phone number or pick a location" }
        assertTrue(backend.orders.isEmpty())
    }
}
