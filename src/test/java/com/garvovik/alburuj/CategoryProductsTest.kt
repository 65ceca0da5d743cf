/*
 * Tests the category products screen. It is opened from a Home category and used to add and remove
 * a product. The test then jumps to the cart from the menu and, with the backend stopped, checks
 * how paging search results behaves.
 */
package com.garvovik.alburuj

import android.content.Intent
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.categories.products.CategoryProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

class CategoryProductsTest : ShopTest() {
    @Test
    fun categoryOpensItsProductsWithCartActions() {
        val home = main()
        home.waitForText("Vegetables")
        val categories = home.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val screen = launch(CategoryProductsActivity::class.java, home.nextStarted())
        screen.waitForText("Potatoes")
        // The filter keeps only these four names, so Apples must be absent and the three
        // vegetables must appear in exactly this order.
        assertEquals(listOf("Tomatoes", "Onions", "Potatoes"), screen.texts().filter { it in setOf("Apples", "Tomatoes", "Onions", "Potatoes") })
        val list = screen.findViewById<RecyclerView>(R.id.categoryProductsRecyclerView)
        fun addButton() = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<Button>(R.id.addProduct)
        addButton().performClick()
        waitFor { addButton().text == "Remove" }
        assertEquals(listOf(6), persistence.cartItems!!.map { it.productId })
        addButton().performClick()
        waitFor { addButton().text == "Add" }
        assertEquals(0, persistence.cartItems!!.size)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_cart))
        val cart = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, cart.component!!.className)
        // The cart menu item reopens MainActivity with the extra fragment set to cart rather than
        // showing a cart on this screen.
        assertEquals("cart", cart.getStringExtra("fragment"))
    }

    @Test
    fun aSecondScrollToTheEndWhileAPageLoadsAsksNoMore() {
        val screen = launch(CategoryProductsActivity::class.java, Intent(app, CategoryProductsActivity::class.java).putExtra("search_text", "a"))
        screen.waitForText("Bananas")
        // With the backend closed, the next page request fails. Reaching the end twice while it is
        // pending must start only one request. This shows as a single No internet connection
        // toast, still alone after another 500 ms.
        backend.close()
        val scroll = screen.findViewById<NestedScrollView>(R.id.categoryNestedScrollView)
        val end = scroll.getChildAt(0).height
        scroll.scrollTo(0, end)
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, end)
        waitFor { toast() == "No internet connection" }
        val settled = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > settled }
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
