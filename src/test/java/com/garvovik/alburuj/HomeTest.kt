/*
 * Tests the Home tab of MainActivity: the offers slider, the category list, the product grid
 * loaded page by page on scroll, and adding or removing a grid product.
 */
package com.garvovik.alburuj

import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garvovik.alburuj.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : ShopTest() {
    private fun MainActivity.products() = findViewById<RecyclerView>(R.id.productsRecyclerView)

    @Test
    fun showsSlidersCategoriesAndProductsPagedOnScroll() {
        // java.util.Timer names its threads Timer-N, so counting live ones shows whether the
        // slider's timer has stopped.
        fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive }
        val timersBefore = timers()
        val activity = main()
        activity.waitForText("Dairy")
        assertEquals(2, activity.findViewById<ViewPager>(R.id.offersViewPager).adapter!!.count)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.categoriesRecyclerView).adapter!!.itemCount)
        // The first page holds 6 products; scrolling to the bottom loads 2 more, for 8.
        waitFor { activity.products().adapter!!.itemCount == 6 }
        val scroll = activity.findViewById<NestedScrollView>(R.id.nestedScrollView)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor { activity.products().adapter!!.itemCount == 8 }
        assertTrue(activity.texts().containsAll(listOf("Fresh milk", "White cheese")))
        // The header slider moves on by itself every 5 s.
        waitFor { activity.findViewById<ViewPager>(R.id.offersViewPager).currentItem == 1 }
        // Leaving Home stops the slider's timer.
        activity.tab(1)
        waitFor { timers() == timersBefore }
    }

    @Test
    fun addsAndRemovesAProductFromTheGrid() {
        val activity = main()
        activity.waitForText("Apples")
        fun addButton() = activity.products().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.addProduct)
        addButton().performClick()
        waitFor { addButton().text == "Remove" }
        assertEquals(listOf(1), persistence.cartItems!!.map { it.productId })
        // Adding must also reach the backend's open cart stored under the current cart UUID.
        waitFor { backend.openCarts[persistence.cartUUID]?.size == 1 }
        addButton().performClick()
        waitFor { addButton().text == "Add" }
        assertEquals(listOf<Int>(), persistence.cartItems!!.map { it.productId })
    }
}
