/*
 * Runs the home screen by connecting a HomeViewModel's LiveData to shimmer loaders, a horizontal
 * category list, a two-column product grid and an offers pager that advances by itself. A
 * ContentViewModel is only told to recheck the cart after an item is added or removed. Cart taps
 * go to the view model with the item's position, and the added or removed events return that
 * position to flip one product's flag and redraw one cell. Paging is driven by the outer
 * NestedScrollView, not by the RecyclerView.
 */
package com.garvovik.alburuj.ui.main.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvovik.alburuj.App
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.ContentViewModel
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.categories.CategoriesRecyclerViewAdapter
import com.garvovik.alburuj.ui.main.categories.CategoryDto
import com.garvovik.alburuj.ui.main.categories.products.CategoryProductsActivity
import com.garvovik.alburuj.ui.main.offers.HeaderOffersPagerAdapter
import com.garvovik.alburuj.ui.main.products.ProductActivity
import com.garvovik.alburuj.ui.main.products.ProductsRecyclerViewAdapter
import com.garvovik.alburuj.utils.obtainViewModel
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.startActivity
import java.util.Timer
import java.util.TimerTask

class HomeFragment : Fragment() {


    /**
     * Fetched through the host activity on first use; the cast in obtainMainViewModel throws if
     * the fragment is not attached to a MainActivity.
     */
    private val mainViewModel: ContentViewModel by lazy {
        obtainMainViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers and the grid adapter are set up before onViewCreated, so the product events it
        // leads to have an adapter to fill.
        setupObservers()
        setupRecyclerView()
        viewModel.onViewCreated()
        setupSearch()
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateProducts()
    }

    /**
     * Counts pager ticks and is taken modulo the slider count: with 3 sliders, page values 0, 1,
     * 2, 3 show items 0, 1, 2, 0. It is never reset when a new slider list arrives.
     */
    var page: Int = 0
    private var swipe: Timer? = null

    override fun onDestroyView() {
        super.onDestroyView()
        swipe?.cancel()
    }

    // Advances the offers pager every 5 seconds on the UI thread
    private fun setViewPager(sliders: ArrayList<SliderInListDto>?) {

        val update = Runnable {
            val count = sliders?.size ?: 0
            if (count > 0) {
                // Post-increment shows the current index, then moves page on for the next tick.
                offersViewPager?.setCurrentItem(page++ % count)
            }
        }

        // The first tick runs at once (delay 0), then every 5000 ms. Each call replaces the last
        // Timer, and the view's end cancels it.
        swipe?.cancel()
        val swipe = Timer()
        this.swipe = swipe
        swipe.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs off the main thread, so the pager is only touched through
                // runOnUiThread. Ticks are dropped while the fragment has no activity or no view.
                activity?.runOnUiThread(update)
            }
        }, 0, 5000)
    }

    /**
     * Also obtained through MainActivity, not from the fragment itself.
     */
    private val viewModel: HomeViewModel by lazy {
        obtainViewModel()
    }

    /**
     * Stays null until setupRecyclerView runs, and setupProductsForUser does nothing while it is
     * null.
     */
    private var adapter: ProductsRecyclerViewAdapter? = null

    private fun setupObservers() {
        viewModel.showCategoriesLoading.observe(this, Observer { showCategoriesLoading() })
        viewModel.hideCategoriesLoading.observe(this, Observer { hideCategoriesLoading() })
        viewModel.showRecentProductsLoading.observe(this, Observer { showProductsLoading() })
        viewModel.hideRecentProductsLoading.observe(this, Observer { hideProductsLoading() })
        // The event only signals a change; the items are read from viewModel.productsList.
        viewModel.productsListUpdated.observe(this, Observer { it?.let { setupProductsForUser() } })
        viewModel.categoriesList.observe(this, Observer { it?.let { setupCategories(it) } })
        viewModel.showError.observe(this, Observer { onErrorMessage(it) })
        viewModel.slidersList.observe(this, Observer { setupOffersViewPager(it) })
        viewModel.showAddedItem.observe(this, Observer { it?.let { showItemAdded(it) } })
        viewModel.showRemovedItem.observe(this, Observer { it?.let { showItemRemoved(it) } })
        // Paging state kept in the view model is cleared here, so the next scroll to the bottom
        // loads from page 0 again.
        viewModel.resetList.observe(this, Observer {
            viewModel.isLastPage = false
            viewModel.pageNumber = 0
        })
    }

    private fun setupCategories(data: ArrayList<CategoryDto>) {
        // Layout manager and adapter are rebuilt on every categoriesList emission.
        categoriesRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        categoriesRecyclerView.adapter = CategoriesRecyclerViewAdapter(data) { category: CategoryDto ->
            val intent = Intent(activity, CategoryProductsActivity::class.java)
            // The same activity is opened with the "category" extra here and with "search_text" in
            // performSearch.
            intent.putExtra("category", category)
            startActivity(intent)
        }

        categoriesRecyclerView.isNestedScrollingEnabled = false

    }

    private fun setupSearch() {
        // Returning true consumes the search key; any other editor action returns false and is
        // left to the default handling.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(searchEditText.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun performSearch(text: String) {
        val intent = Intent(activity, CategoryProductsActivity::class.java)
        intent.putExtra("search_text", text)
        startActivity(intent)
    }

    private fun showItemAdded(it: Int) {
        // The position indexes productsList, so it only matches the grid while the adapter holds
        // that list's order. The adapter got the same product references through addAll, so
        // setting the flag here shows in the redrawn cell.
        viewModel.productsList[it].isAddedToCart = true
        productsRecyclerView.adapter?.notifyItemChanged(it)
        mainViewModel.checkCartItems()
    }

    private fun showItemRemoved(it: Int) {
        viewModel.productsList[it].isAddedToCart = false
        productsRecyclerView.adapter?.notifyItemChanged(it)
        mainViewModel.checkCartItems()
    }

    private fun setupProductsForUser() {
        // The whole adapter list is replaced with productsList, also after the last page, so it
        // holds the view model's current items.
        adapter?.data?.clear()
        adapter?.data?.addAll(viewModel.productsList)
        adapter?.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        // Two products per row.
        val layoutManager = GridLayoutManager(activity, 2)
        productsRecyclerView.layoutManager = layoutManager
        // The first callback opens the product screen. The second picks remove or add from the
        // product's current isAddedToCart flag.
        adapter = ProductsRecyclerViewAdapter(mutableListOf(), { product ->
            activity?.startActivity<ProductActivity>("product" to product)
        }, { product, position ->
            if (product.isAddedToCart)
                viewModel.onRemoveFromCartClicked(product, position)
            else
                viewModel.onAddItemToCartClicked(product, position)
        })
        productsRecyclerView.adapter = adapter
        setPagination()
    }

    private fun setupOffersViewPager(sliders: ArrayList<SliderInListDto>?) {

        // A null list returns here before the adapter, indicator or timer are touched, so any
        // earlier timer keeps running. Without an activity, a new App instance's context is used.
        offersViewPager.adapter = HeaderOffersPagerAdapter(activity ?: App().applicationContext, sliders ?: return)

        indicator.setViewPager(offersViewPager)
        setViewPager(sliders)
    }

    private fun showCategoriesLoading() {
        categoriesRecyclerView.showShimmerAdapter()
    }

    private fun hideCategoriesLoading() {
        categoriesRecyclerView.hideShimmerAdapter()
    }

    private fun showProductsLoading() {
        productsProgressBar.visibility = View.VISIBLE
        productsProgressBar.requestFocus()
        // The shimmer placeholder only replaces the grid for the first page; later pages show just
        // the progress bar below the loaded items.
        if (viewModel.pageNumber == 0)
            productsRecyclerView.showShimmerAdapter()
    }

    private fun hideProductsLoading() {
        // INVISIBLE keeps the bar's space. This visibility is also the "still loading" gate that
        // setPagination reads.
        productsProgressBar.visibility = View.INVISIBLE
        productsRecyclerView.hideShimmerAdapter()
    }

    private fun onErrorMessage(@StringRes res: Int?) {
        // A null resource id is ignored and no toast is shown.
        res?.let {
            Toast.makeText(activity, getString(res), Toast.LENGTH_LONG).show()
        }
    }

    // Loads the next page once the scroll view reaches its bottom
    private fun setPagination() {
        productsRecyclerView.isNestedScrollingEnabled = false
        nestedScrollView.setOnScrollChangeListener(androidx.core.widget.NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            // Worked case: last child bottom 2400, view height 800, scrollY 1600 gives 0, so a
            // page is requested; at scrollY 1590 the difference is 10 and nothing happens.
            val diff = view.bottom - (nestedScrollView.height + nestedScrollView.scrollY)
            if (diff == 0) {
                // A scroll event that lands exactly at the bottom calls getProducts again until
                // isLastPage is set, unless a page is still loading.
                if (!viewModel.isLastPage && productsProgressBar.visibility != View.VISIBLE) {
                    productsProgressBar.requestFocus()
                    viewModel.getProducts()
                }
            }
        })
    }

    /**
     * Both view-model getters assume the host is MainActivity and throw otherwise.
     */
    private fun obtainViewModel(): HomeViewModel = (activity as MainActivity).obtainViewModel(HomeViewModel::class.java)
    private fun obtainMainViewModel(): ContentViewModel = (activity as MainActivity).obtainViewModel(ContentViewModel::class.java)
}
