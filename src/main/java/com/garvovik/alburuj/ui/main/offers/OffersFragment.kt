/*
 * Shows offer products in a two-column grid and loads more pages from OffersViewModel whenever the
 * enclosing scroll view reaches its bottom. The view model's LiveData events drive the loading
 * shimmer, list refreshes, error toasts and cart-state changes. Cart changes also ask
 * ContentViewModel to recheck the cart. The adapter is built before observers are registered and
 * before the view model is told the view exists, so early list updates have somewhere to land;
 * each resume reloads the products.
 */
package com.garvovik.alburuj.ui.main.offers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.ContentViewModel
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.home.products.ProductDto
import com.garvovik.alburuj.ui.main.products.ProductActivity
import com.garvovik.alburuj.utils.obtainViewModel

import kotlinx.android.synthetic.main.fragment_offers.*

import org.jetbrains.anko.startActivity

class OffersFragment : Fragment() {
    private var adapter: OffersRecyclerViewAdapter? = null
    /**
     * Resolved lazily because the host activity is only reachable once attached.
     */
    private val viewModel: OffersViewModel by lazy {
        obtainViewModel()
    }
    private val mainViewModel: ContentViewModel by lazy { obtainMainViewModel() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_offers, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before setupObservers: showOffers writes into the adapter, and a null adapter
        // would silently drop the update.
        setupRecyclerView()
        setupObservers()
        viewModel.onViewCreated()
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateProducts()
    }

    private fun setupRecyclerView() {
        offersRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        // A tap copies the inner product's fields and the offer's text into a ProductDto, then
        // opens ProductActivity with it and the current cart flag.
        adapter = OffersRecyclerViewAdapter(arrayListOf(), onItemClicked = {
            val product = ProductDto(it.product.product.id,it.product.product.name,
                it.product.product.imagePath,it.product.product.country,it.product.product.expiry,
                it.product.product.price,it.product.product.quantity,it.text,-1,null,""
            )
            val productDao = ProductDao(product, it.product.isAddedToCart)
            activity?.startActivity<ProductActivity>("product" to productDao)
        },
            onAddItemClicked = { item, index ->
                if (item.product.isAddedToCart)
                    viewModel.onRemoveFromCartClicked(item.product,index)
                else
                    viewModel.onAddItemToCartClicked(item.product,index)
            })
        offersRecyclerView.adapter = adapter
        // Scrolling is left to offersNestedScrollView, whose scroll position drives pagination.
        offersRecyclerView.isNestedScrollingEnabled = false
        setPagination()
    }

    private fun setupObservers() {
        viewModel.showLoading.observe(this, Observer { showLoading() })
        viewModel.hideLoading.observe(this, Observer { hideLoading() })
        viewModel.productsListUpdated.observe(this, Observer { it?.let { showOffers() } })
        viewModel.showError.observe(this, Observer { onErrorMessage(it) })
        viewModel.showAddedItem.observe(this, Observer { it?.let { index -> showItemAdded(index) } })
        viewModel.showRemovedItem.observe(this, Observer{ it?.let { index -> showItemRemoved(index) }
        })
        // Clears paging state so the next load starts again from page 0 and scrolling may request
        // more.
        viewModel.resetList.observe(this, Observer {
            viewModel.isLastPage = false
            viewModel.pageNumber = 0
        })
    }

    /**
     * position indexes viewModel.productsList; the adapter holds the same item objects, so
     * flipping the flag here changes the row it redraws.
     */
    private fun showItemAdded(position: Int){
        viewModel.productsList[position].product.isAddedToCart = true
        offersRecyclerView.adapter?.notifyItemChanged(position)
        mainViewModel.checkCartItems()
    }

    private fun showItemRemoved(position: Int){
        viewModel.productsList[position].product.isAddedToCart = false
        offersRecyclerView.adapter?.notifyItemChanged(position)
        mainViewModel.checkCartItems()
    }

    private fun onErrorMessage(@StringRes res: Int?) {
        if (res != null)
            Toast.makeText(activity, res, Toast.LENGTH_LONG).show()
    }

    /**
     * Set between showLoading and hideLoading so that scrolling cannot request another page while
     * one is in flight.
     */
    private var isLoading = false

    private fun showLoading() {
        isLoading = true
        // The shimmer covers only the first load; on later pages it would hide the rows already
        // shown.
        if (viewModel.pageNumber == 0) {
            offersRecyclerView.showShimmerAdapter()
        }
    }

    private fun hideLoading() {
        isLoading = false
        offersRecyclerView.hideShimmerAdapter()
    }

    /**
     * Clearing first keeps the adapter's list from growing duplicates when the view model
     * republishes its whole list.
     */
    private fun showOffers() {
        // Every update replaces the adapter's copy, so it holds the view model's current offers.
        adapter?.data?.clear()
        viewModel.productsList.let { adapter?.data?.addAll(it) }
        adapter?.notifyDataSetChanged()
    }

    private fun setPagination() {
        offersRecyclerView.isNestedScrollingEnabled = false
        // diff is the last child's bottom minus the viewport's lower edge, e.g. bottom 2000,
        // height 800, scrollY 1200 gives 0, so the end is reached.
        offersNestedScrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
            val diff = (offersNestedScrollView.getChildAt(offersNestedScrollView.childCount - 1).bottom -
                    (offersNestedScrollView.height + offersNestedScrollView.scrollY))
            if (diff == 0) {//load the data when scrolls to the bottom of the list
                if (!viewModel.isLastPage && !isLoading) {
                    viewModel.getOfferProducts()
                }
            }
        }
    }

    /**
     * Throws ClassCastException unless the fragment is hosted by MainActivity.
     */
    private fun obtainViewModel(): OffersViewModel =
        (activity as MainActivity).obtainViewModel(OffersViewModel::class.java)

    private fun obtainMainViewModel(): ContentViewModel =
        (activity as MainActivity).obtainViewModel(ContentViewModel::class.java)

}
