/*
 * Shows one order's details. onCreate reads an OrderInList from the intent, passes its id to
 * OrderItemViewModel, and registers LiveData observers that drive the loading dialog, error
 * toasts, and cancel and duplicate feedback. setOrderDetails fills the views from two sources: the
 * fetched OrderDetails gives total, payment and products, while the list entry gives date, status
 * and delivery time. If the extra is not an OrderInList, nothing is loaded and only the duplicate
 * button is wired.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

import android.os.Bundle
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.orders.OrderInList
import com.garvovik.alburuj.ui.main.orders.OrderStatus
import com.garvovik.alburuj.utils.obtainViewModel
import kotlinx.android.synthetic.main.activity_order.*
import org.jetbrains.anko.textColor
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale

class OrderActivity : AppCompatActivity() {
    private val viewModel: OrderItemViewModel by lazy { obtainViewModel(OrderItemViewModel::class.java) }
    private val loadingDialog by lazy { SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        // The !! throws when the intent has no extras at all; a missing key yields null, which
        // fails the is check below.
        val order = intent.extras!!.getSerializable("order")
        if (order is OrderInList) {
            viewModel.onViewCreated(order.id)
            setupObservers(order)
            cancelOrder.setOnClickListener {
                viewModel.onCancelOrder(order.id)
            }
        }
        // Wired even when the extra is not an OrderInList, unlike loading and cancelling.
        duplicateOrder.setOnClickListener {
            viewModel.duplicateOrder()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Every menu item, including the home-up arrow, acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    private fun setupObservers(order: OrderInList) {

        viewModel.showLoading.observe(this, Observer { showLoading() })
        viewModel.hideLoading.observe(this, Observer { hideLoading() })
        viewModel.showOrderDuplicated.observe(this, Observer { showOrderAddedToCart() })
        // Null emissions are ignored; the list entry is captured so its date and status can be
        // shown beside the fetched details.
        viewModel.getOrderDetails().observe(this, Observer { it?.let { setOrderDetails(it, order) } })

        viewModel.showError.observe(this, Observer { onErrorMessage(it) })
        // A successful cancel closes the screen after the toast.
        viewModel.showOrderCancelled.observe(this, Observer {
            Toast.makeText(this, getString(R.string.order_cancelled), Toast.LENGTH_SHORT).show()
            finish()
        })
    }

    private fun showOrderAddedToCart() {
        Toast.makeText(this, getString(R.string.aded_to_cart), Toast.LENGTH_SHORT).show()
    }

    private fun setOrderDetails(orderDetails: OrderDetails, order: OrderInList) {
        // A zero or negative total closes the screen without rendering anything.
        if (orderDetails.total <= BigDecimal.ZERO) {
            finish()
            return
        }
        // Rounds in place to two decimals, so 1.255 becomes 1.26 both on screen and in the details
        // object.
        orderDetails.onlinePaymentDiscount = orderDetails.onlinePaymentDiscount.setScale(2, BigDecimal.ROUND_HALF_UP)
        if (orderDetails.isPaidOnline) {
            alreadyPaidText.visibility = View.VISIBLE
            alreadyPaidText.text = String.format(getString(R.string.this_order_is_already_paid), orderDetails.onlinePaymentProvider, orderDetails.onlinePaymentDiscount)
        }
        orderNumber.text = orderDetails.orderNumber ?: "----"
        // toPlainString avoids exponent form, so 1E+2 shows as 100.
        orderTotal.text = orderDetails.total.toPlainString()

        setupOrderItems(orderDetails.products)

        val calendar = Calendar.getInstance(Locale.ENGLISH)
        // addedOn is read as epoch milliseconds.
        calendar.timeInMillis = order.addedOn

        val orderDate = DateFormat.format("dd MMM yyyy", calendar).toString()
        // hh is a 12-hour clock field, a its AM/PM marker.
        val orderTime = DateFormat.format("hh:mm:ss a", calendar).toString()
        orderDetailsDate.text = orderDate
        orderDetailsTime.text = orderTime
        when (order.status) {
            OrderStatus.COMPLETED -> {
                orderDetailsStatus.textColor = ContextCompat.getColor(this, R.color.light_green_400)
                orderDetailsStatus.text = getString(R.string.completed)
            }
            OrderStatus.REJECTED -> {
                orderDetailsStatus.textColor = ContextCompat.getColor(this, R.color.amber_700)
                orderDetailsStatus.text = getString(R.string.rejected)
            }
            OrderStatus.PENDING -> {
                orderDetailsStatus.textColor = ContextCompat.getColor(this, R.color.blue_grey_400)
                orderDetailsStatus.text = getString(R.string.pending)
            }
            OrderStatus.PROCESSING -> {
                orderDetailsStatus.textColor = ContextCompat.getColor(this, R.color.light_blue_400)
                orderDetailsStatus.text = getString(R.string.processing)
            }
            OrderStatus.CANCELLED -> {
                orderDetailsStatus.textColor = ContextCompat.getColor(this, R.color.red_300)
                orderDetailsStatus.text = getString(R.string.cancelled)
            }
        }

        // The field is only overwritten when the order has delivery time text; otherwise the
        // layout's default stays.
        order.deliveryTime?.text?.let {
            orderDeliveryTime.text = it
        }

        // The cancel button is only hidden here, never shown again, so it stays visible only for
        // pending orders.
        if (order.status != OrderStatus.PENDING)
            cancelOrder.visibility = View.GONE
    }

    /**
     * The layout manager is reset on each call; without products no adapter is attached and the
     * list stays empty.
     */
    private fun setupOrderItems(products: List<ProductInOrderList>?) {
        orderItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        products?.let {
            orderItemsRecyclerView.adapter =
                    OrderItemsRecyclerViewAdapter(it) { _, _ ->
                    }
            orderItemsRecyclerView.isNestedScrollingEnabled = false
        }
    }

    /**
     * res is a string resource id; a null id shows nothing.
     */
    private fun onErrorMessage(res: Int?) {
        res?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()

        }
    }

    private fun showLoading() {
        // The lazily created dialog is reused for every load and cannot be dismissed by the user
        // while shown.
        loadingDialog.titleText = getString(R.string.getting_order_details)
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }

    private fun hideLoading() {
        loadingDialog.dismissWithAnimation()
    }
}
