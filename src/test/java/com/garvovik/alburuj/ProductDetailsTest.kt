/*
 * Tests the product details screen reached by tapping a row of the home product list. openFromHome
 * waits for the list, clicks the given row and launches the details activity from the intent the
 * home screen started. The tests compare the count buttons and the add/remove toggle against the
 * stored cart, follow the category link and cart shortcut, and check that the count stops at one.
 */
package com.garvovik.alburuj

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.ui.main.categories.products.CategoryProductsActivity
import com.garvovik.alburuj.ui.main.products.ProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductDetailsTest : ShopTest() {
    private fun openFromHome(position: Int): ProductActivity {
        val home = main()
        // Waiting for a product name makes sure the rows are bound before a holder is looked up by
        // position.
        home.waitForText("Bananas")
        home.findViewById<RecyclerView>(R.id.productsRecyclerView).findViewHolderForAdapterPosition(position)!!
            .itemView.performClick()
        return launch(ProductActivity::class.java, home.nextStarted())
    }

    @Test
    fun showsTheProductAndAddsItWithTheChosenCount() {
        val screen = openFromHome(1)
        // Row 1 opens Bananas; these are its shown fields, including its offer text.
        assertTrue(screen.texts().containsAll(listOf("Bananas", "Fruit", "2027-01-10", "Sudan", "1.75", "Two for the price of one")))
        // The count goes 1, 2, 3, 2. Each press updates the stored cart at once, so the cart
        // already holds 2 and the button reads Remove without Add being pressed.
        screen.click(R.id.increaseButton)
        screen.click(R.id.increaseButton)
        screen.click(R.id.reduceButton)
        assertEquals("2", screen.findViewById<TextView>(R.id.itemCount).text.toString())
        assertEquals(2, persistence.cartItems!!.single().quantity)
        assertEquals("Remove from cart", screen.findViewById<TextView>(R.id.addItemToCart).text.toString())
        screen.click(R.id.addItemToCart)
        assertEquals(0, persistence.cartItems!!.size)
        assertEquals("Add to cart", screen.findViewById<TextView>(R.id.addItemToCart).text.toString())
        // Adding again uses the chosen count of 2, not a reset to one.
        screen.click(R.id.addItemToCart)
        assertEquals(2, persistence.cartItems!!.single().quantity)
    }

    @Test
    fun categoryLinkAndCartShortcut() {
        val screen = openFromHome(3)
        screen.click(R.id.productCategory)
        val category = screen.nextStarted()!!
        assertEquals(CategoryProductsActivity::class.java.name, category.component!!.className)
        assertEquals("Vegetables", (category.getSerializableExtra("category") as com.garvovik.alburuj.ui.main.categories.CategoryDto).name)
        screen.click(R.id.cartInProduct)
        // The cart shortcut opens the main screen with the fragment extra set to cart, the same
        // extra openCart uses.
        assertEquals("cart", screen.nextStarted()!!.getStringExtra("fragment"))
    }

    @Test
    fun countNeverGoesBelowOne() {
        val screen = openFromHome(0)
        // Adding first puts an item in the cart. Reducing from 1 then leaves both the shown count
        // and the stored quantity at 1.
        screen.click(R.id.addItemToCart)
        screen.click(R.id.reduceButton)
        assertEquals("1", screen.findViewById<TextView>(R.id.itemCount).text.toString())
        assertEquals(1, persistence.cartItems!!.single().quantity)
    }
}
