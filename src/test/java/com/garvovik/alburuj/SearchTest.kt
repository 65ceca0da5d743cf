/*
 * Types a query into the home search box, fires the keyboard's search action and launches the
 * results screen from the intent it starts. "an" matches Bananas and Mangoes but not Apples or
 * Onions. The results screen hides the category image.
 */
package com.garvovik.alburuj

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.garvovik.alburuj.ui.main.categories.products.CategoryProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SearchTest : ShopTest() {
    @Test
    fun imeSearchOpensTheResults() {
        val home = main()
        val search = home.findViewById<EditText>(R.id.searchEditText)
        search.setText("an")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = home.nextStarted()!!
        assertEquals(CategoryProductsActivity::class.java.name, intent.component!!.className)
        val results = launch(CategoryProductsActivity::class.java, intent)
        results.waitForText("Mangoes")
        // Filtering to the four known names keeps screen order, so the check covers both which
        // names matched and their order.
        assertEquals(listOf("Bananas", "Mangoes"), results.texts().filter { it in setOf("Apples", "Bananas", "Mangoes", "Onions") })
        assertFalse(results.findViewById<android.view.View>(R.id.categoryImage).isShown)
    }
}
