/*
 * Drives the offers tab against the test backend. The first test clicks the add button in row 1 of
 * the offers grid and checks the stored cart after each click, then opens that row's details and
 * reads the product carried in the intent. The second test uses a short screen and scrolls to the
 * end until the view model reports the last page. It then leaves the screen, returns, and checks
 * that the same button still switches to Remove.
 */
package com.garvovik.alburuj

import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.offers.OffersViewModel
import com.garvovik.alburuj.utils.obtainViewModel
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.products.ProductActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class OffersTest : ShopTest() {
    @Test
    fun offersGridAddsRemovesAndOpensDetails() {
        val activity = main()
        activity.tab(1)
        activity.waitForText("Fresh milk")
        val grid = activity.findViewById<RecyclerView>(R.id.offersRecyclerView)
        // The grid holds two offers, and position 1 has to be bound before row() can find its
        // holder.
        waitFor { grid.adapter!!.itemCount == 2 }
        // Looks the holder up again on every call, because a rebind after a click may attach
        // position 1 to a different view.
        fun row() = grid.findViewHolderForAdapterPosition(1)!!.itemView
        row().findViewById<Button>(R.id.addProduct).performClick()
        waitFor { row().findViewById<Button>(R.id.addProduct).text == "Remove" }
        // The offer in row 1 is product 7, so one Add leaves exactly that id in the stored cart.
        assertEquals(listOf(7), persistence.cartItems!!.map { it.productId })
        row().findViewById<Button>(R.id.addProduct).performClick()
        waitFor { row().findViewById<Button>(R.id.addProduct).text == "Add" }
        assertEquals(0, persistence.cartItems!!.size)
        row().performClick()
        val details = activity.nextStarted()!!
        assertEquals(ProductActivity::class.java.name, details.component!!.className)
        // The details screen gets the whole product as a serializable ProductDao extra, including
        // its offer text.
        val product = (details.getSerializableExtra("product") as ProductDao).product
        assertEquals("Fresh milk", product.name)
        assertEquals("10% off", product.offerText)
    }

    /**
     * A short screen, so the grid scrolls to its end.
     */
    @Test
    @Config(qualifiers = "h300dp")
    fun cartFlagsFollowAReturnAfterTheLastPage() {
        val activity = launch(MainActivity::class.java)
        activity.tab(1)
        val grid = activity.findViewById<RecyclerView>(R.id.offersRecyclerView)
        waitFor { grid.adapter!!.itemCount == 2 }
        val scroll = activity.findViewById<NestedScrollView>(R.id.offersNestedScrollView)
        // Scrolls the outer NestedScrollView by the full height of its only child, which puts it
        // at the bottom of the grid; the next wait needs the view model to flag the last page.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor { activity.obtainViewModel(OffersViewModel::class.java).isLastPage }
        // Pauses, stops, restarts and resumes the activity. Remove appearing afterwards shows that
        // the row's cart state still follows clicks after the return.
        leaveAndReturn()
        fun button() = grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<Button>(R.id.addProduct)
        button().performClick()
        waitFor { button().text == "Remove" }
    }
}
