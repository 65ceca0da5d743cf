/*
 * Covers the orders tab and the order details screen. order() builds an order with two lines and
 * adds it straight to the backend's list, so history exists before any screen asks for it.
 * openOrder opens the tab, waits for one row per backend order, taps a row and launches the
 * details activity from the intent it started. The tests check status labels and colours,
 * duplicating an order into the cart with quantities capped by stock, cancelling and then
 * reordering, and that a non-pending order refuses cancellation.
 */
package com.garvovik.alburuj

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import backend.Order
import backend.OrderLine
import backend.User
import com.garvovik.alburuj.ui.main.orders.orderdetails.OrderActivity
import com.garvovik.alburuj.ui.main.orders.orderdetails.OrderItemViewModel
import com.garvovik.alburuj.utils.obtainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrdersTest : ShopTest() {
    /**
     * The id sets the order number (A0000 plus id) and a time of 1000 ms times id. The lines are
     * product 1 with 2 at 2.5 and product 3 with 9 at 3.0, so 2 × 2.5 + 9 × 3.0 = 32.0, the figure
     * the details test expects.
     */
    private fun order(user: User, id: Int, status: String) = Order(id, user, "A0000$id", status, 1_000L * id,
        backend.seed.deliveryTimes[0], false, null, 15.5, 32.5, "Khartoum", "249912345678",
        listOf(OrderLine(1, 2, 2.5), OrderLine(3, 9, 3.0))).also { backend.orders.add(it) }

    /**
     * Opens the orders tab, then the order in the given row.
     */
    private fun openOrder(row: Int): OrderActivity {
        val activity = main()
        activity.tab(2)
        val list = activity.findViewById<RecyclerView>(R.id.ordersRecyclerView)
        // The safe call covers the moment before the adapter is attached; the row count must match
        // every order the backend holds.
        waitFor { list.adapter?.itemCount == backend.orders.size }
        // The click goes to the orderItemView inside the row, not to the row's root view.
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.orderItemView).performClick()
        // Robolectric records started activities instead of opening them, so the details screen is
        // launched here from the recorded intent.
        val details = launch(OrderActivity::class.java, activity.nextStarted())
        waitFor { details.findViewById<TextView>(R.id.orderNumber).text.isNotEmpty() }
        return details
    }

    @Test
    fun historyWithStatusColoursThenDetailsCancelAndDuplicate() {
        val user = logIn()
        order(user, 1, "completed")
        order(user, 2, "pending")
        // Row 0 opens order 2, the pending one, because the list shows order 2 above order 1.
        val details = openOrder(0)
        val status = details.findViewById<TextView>(R.id.orderDetailsStatus)
        assertEquals("Pending", status.text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.blue_grey_400), status.currentTextColor)
        // Delivery time index 0 of the seed is the one order() uses, which is why its label shows
        // here.
        assertTrue(details.texts().containsAll(listOf("A00002", "32.0", "Apples", "Mangoes", "Morning, 9 to 12")))
        details.click(R.id.duplicateOrder)
        assertEquals("Added to cart", toast())
        // Mangoes: 9 were ordered, 5 are available now.
        assertEquals(listOf(1 to 2, 3 to 5), persistence.cartItems!!.map { it.productId to it.quantity })
        details.click(R.id.cancelOrder)
        waitFor { details.isFinishing }
        assertEquals("Order cancelled", toast())
        // Order 2 was added second, so it sits at index 1 of the backend's list.
        assertEquals("cancelled", backend.orders[1].status)
        // Places a new order from the cart that the duplicate filled. Its lines must keep the
        // capped quantity of 5, not the 9 that was first ordered.
        openCart().order().chooseTimeAndConfirm("0912345678")
        waitFor { backend.orders.size == 3 }
        assertEquals(listOf(1 to 2, 3 to 5), backend.orders[2].lines.map { it.productId to it.quantity })
    }

    @Test
    fun listShowsEachStatusInItsColour() {
        val user = logIn()
        order(user, 1, "completed")
        order(user, 2, "processing")
        val activity = main()
        activity.tab(2)
        val list = activity.findViewById<RecyclerView>(R.id.ordersRecyclerView)
        waitFor { list.adapter?.itemCount == 2 }
        fun status(row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.orderStatus)
        assertEquals("Processing", status(0).text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.light_blue_500), status(0).currentTextColor)
        assertEquals("Completed", status(1).text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.light_green_400), status(1).currentTextColor)
    }

    @Test
    fun onlyPendingOrdersCanBeCancelled() {
        val user = logIn()
        order(user, 1, "processing")
        val details = openOrder(0)
        // Calling onCancelOrder on the view model goes around the hidden button. The toast and the
        // unchanged status show the cancel is still refused.
        assertFalse(details.findViewById<View>(R.id.cancelOrder).isShown)
        details.obtainViewModel(OrderItemViewModel::class.java).onCancelOrder(1)
        waitFor { toast() == "This order can no longer be cancelled" }
        assertEquals("processing", backend.orders[0].status)
        assertFalse(details.isFinishing)
    }
}
