/*
 * Shows a two-column grid of products for either a category or a search text passed in the
 * launching intent, loading pages on demand from CategoryProductsViewModel. The view model's
 * LiveData streams drive the screen: product pages, loading start and end, error messages, and
 * cart add or remove results by list index. The counter lastLoadedPage is shared state: page 0
 * builds a fresh adapter and shows a shimmer, while later pages append to the same list. The
 * scroll listener advances the page only when the progress bar is not visible, so loading state
 * also gates pagination.
 */
package com.garvovik.alburuj.ui.main.categories.products

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.categories.CategoryDto
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.products.ProductActivity
import com.garvovik.alburuj.ui.main.products.ProductsRecyclerViewAdapter
import com.garvovik.alburuj.utils.obtainViewModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_category_products.*
import org.jetbrains.anko.startActivity

class CategoryProductsActivity : AppCompatActivity() {
    private val viewModel by lazy { obtainViewModel(CategoryProductsViewModel::class.java) }
    private var categoryDto: CategoryDto? = null
    private var searchText: String? = null
    /**
     * Index of the most recently requested page; 0 until the user scrolls to the bottom.
     */
    private var lastLoadedPage = 0
    /**
     * Backs the adapter; cart results index directly into it, so indices must match adapter
     * positions.
     */
    private var loadedRecentProducts = arrayListOf<ProductDao>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_products)
        setupRecyclerView()
        setupObservers()
        setCategoryData()
        getSearchFilter()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.category_items_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Any other item, including the home-as-up arrow, goes back.
            item.itemId == R.id.action_cart -> {
                startActivity<MainActivity>("fragment" to "cart")
            }
            else -> onBackPressed()
        }
       // Every item is reported as handled.
       return true
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateProducts()
    }

    private fun setupRecyclerView() {
        categoryProductsRecyclerView.layoutManager = GridLayoutManager(this, 2)
        setPagination()
    }

    private fun setupObservers() {
        viewModel.productsList.observe(this, Observer { list ->
            if (list != null) {
                showProducts(list)
            }
        })
        viewModel.showProductsLoading.observe(this, Observer { showProductsLoading() })
        viewModel.hideProductsLoading.observe(this, Observer { hideProductsLoading() })
        viewModel.showError.observe(this, Observer { onErrorMessage(it) })
        // The index is the one the adapter passed with the click, forwarded through the view model
        // and returned here.
        viewModel.showAddedItem.observe(this, Observer { integer -> integer?.let { showItemAdded(it) } })
        viewModel.showRemovedItem.observe(this, Observer { integer -> integer?.let { showItemRemoved(it) } })
    }

    private fun showItemAdded(index: Int) {
        loadedRecentProducts[index].isAddedToCart = true
        categoryProductsRecyclerView.adapter?.notifyItemChanged(index)
    }

    private fun showItemRemoved(index: Int) {
        loadedRecentProducts[index].isAddedToCart = false
        categoryProductsRecyclerView.adapter?.notifyItemChanged(index)
    }

    private fun onErrorMessage(@StringRes res: Int?) {
        res?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).apply { show() } }

    }

    private fun showProducts(data: ArrayList<ProductDao>) {
        // The first page replaces the stored list and creates a new adapter; later pages append to
        // that list and refresh the whole adapter.
        if (lastLoadedPage == 0) {
            loadedRecentProducts = data
            // Tapping the cart button toggles: an item already in the cart is removed, otherwise
            // it is added, both keyed by its position.
            categoryProductsRecyclerView.adapter = ProductsRecyclerViewAdapter(loadedRecentProducts, onItemClicked = {
                startActivity<ProductActivity>("product" to it)
            }, onAddItemClicked = { productDao, index ->
                if (productDao.isAddedToCart) viewModel.onRemoveFromCartClicked(productDao, index)
                else viewModel.onAddItemToCartClicked(productDao, index)
            })

        } else {
            loadedRecentProducts.addAll(data)
            categoryProductsRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    private fun setCategoryData() {
        (intent.extras.getSerializable("category") as? CategoryDto)?.let { category ->
            category.apply {
                // Absolute URLs are used as given; relative image paths get a fixed server prefix.
                val imageUrl = if (imagePath.startsWith("http")) imagePath
                else "http://api.example:8020/$imagePath"
                Picasso.get().load(imageUrl).placeholder(R.drawable.placeholder)
                        .into(categoryImage)
                // Requests page 0 for this category; the page counter starts in step with it.
                viewModel.onViewCreated(category, null, 0)
                categoryDto = category
            }
        }
    }

    private fun getSearchFilter() {
        intent.extras.getString("search_text")?.let { filterText ->
            viewModel.onViewCreated(null, filterText, 0)
            // A search has no category image, so the header is removed from the layout.
            categoryImage.visibility = View.GONE
            searchText = filterText
        }
    }

    private fun showProductsLoading() {
        categoryProductsProgressBar.visibility = View.VISIBLE
        // Only the first load shows the shimmer placeholder; later pages show just the progress
        // bar below the grid.
        if (lastLoadedPage == 0)
            categoryProductsRecyclerView.showShimmerAdapter()
    }

    private fun hideProductsLoading() {
        categoryProductsProgressBar.visibility = View.INVISIBLE
        if (lastLoadedPage == 0) {
            categoryProductsRecyclerView.hideShimmerAdapter()

        }
    }

    private fun setPagination() {
        // The grid scrolls as part of the outer NestedScrollView, so the scroll listener there
        // detects the end of the list.
        categoryProductsRecyclerView.isNestedScrollingEnabled = false
        categoryNestedScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            // Load the next page once the scroll view reaches the bottom of its content, unless a
            // page is still loading
            if (categoryNestedScrollView.getChildAt(categoryNestedScrollView.childCount - 1).bottom - (categoryNestedScrollView.height + categoryNestedScrollView.scrollY) == 0
                    && categoryProductsProgressBar.visibility != View.VISIBLE) {
                // The progress bar's visibility, set by the loading observers, keeps a second page
                // from being requested while one is loading.
                categoryProductsProgressBar.requestFocus()
                searchText?.let {
                    viewModel.searchProducts(it, ++lastLoadedPage)
                }
                categoryDto?.let { categoryDto -> viewModel.getCategoryProducts(categoryDto, ++lastLoadedPage) }
            }
        }
    }
}
