/*
 * Shows the user's orders in a list, using an OrdersViewModel taken from the hosting MainActivity.
 * Observers are registered in onActivityCreated, and every onResume calls viewModel.onViewCreated.
 * LiveData values then flow into the screen: an order list into the RecyclerView, an error string
 * resource into a Toast, and show/hide events into a ProgressBar. Tapping an order starts
 * OrderActivity with that order as the "order" extra.
 */
package com.garvovik.alburuj.ui.main.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.orders.orderdetails.OrderActivity
import com.garvovik.alburuj.utils.obtainViewModel
import org.jetbrains.anko.startActivity

class OrdersFragment : Fragment() {
    /**
     * Lazy, so the activity cast in obtainViewModel happens on first use, which is setupObservers
     * in onActivityCreated.
     */
    private val viewModel by lazy { obtainViewModel() }
    private val loadingDialog: SweetAlertDialog by lazy { SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupObservers()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewCreated()
    }

    private fun setupObservers() {
        // The fragment itself is the lifecycle owner for every observer, and null list values are
        // skipped.
        viewModel.ordersList.observe(this, Observer {it?.let{showOrders(it)}})
        viewModel.showError.observe(this, Observer(this::onErrorMessage))
        // The emitted value is ignored, since only the arrival of an event matters for the loading
        // observers.
        viewModel.showLoading.observe(this, Observer{showLoading()})
        viewModel.hideLoading.observe(this, Observer{hideLoading()})
    }

    /**
     * A null value shows nothing; a non-null value is used as a string resource id for the Toast.
     */
    private fun onErrorMessage(res: Int?){res?.let{Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()}}

    private fun showOrders(data: List<OrderInList>){
        // Each emission installs a new layout manager and adapter, so the whole list is replaced
        // rather than diffed.
        requireView().findViewById<RecyclerView>(R.id.ordersRecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter =  OrdersRecyclerViewAdapter(data){order->
                activity?.startActivity<OrderActivity>("order" to order)
            }
            isNestedScrollingEnabled = false
        }
    }

    private fun showLoading(){
        requireView().findViewById<ProgressBar>(R.id.cartProgressBar).visibility = View.VISIBLE
    }

    private fun hideLoading(){
        requireView().findViewById<ProgressBar>(R.id.cartProgressBar).visibility = View.GONE
    }

    /**
     * Throws ClassCastException if the fragment is hosted by anything other than MainActivity.
     */
    private fun obtainViewModel(): OrdersViewModel = (activity as MainActivity).obtainViewModel(OrdersViewModel::class.java)

}
