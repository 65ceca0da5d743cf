/*
 * Shows the shopping cart and a bottom-sheet order form, passing user actions to a CartViewModel
 * taken from MainActivity and drawing whatever its observed streams emit. onCreate registers the
 * observers, puts the finalize-order layout into the bottom sheet and asks for cart options.
 * onActivityCreated then wires the click listeners and calls viewModel.onViewCreated. Cart options
 * become one radio button per delivery time plus an optional urgent button. submitCart turns the
 * checked button's position, the chosen location and the phone text into the confirm call. The
 * location comes either from a LocationPickerFragment pushed onto MainActivity's stack or from an
 * activity result, and both paths store selectedLocation and show the address text.
 */
package com.garvovik.alburuj.ui.main.cart

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garvovik.alburuj.App
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.login.LoginActivity
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.cart.location.LocationPickerFragment
import com.garvovik.alburuj.utils.obtainViewModel
import com.garvovik.laflif.ui.location.Location

class CartFragment : Fragment() {

  companion object {
    /**
     * onActivityResult checks for this request code; only a matching code with RESULT_OK sets a
     * location.
     */
    const val REQUEST_PLACE_PICKER = 1
  }

  /**
   * Lazy, so the MainActivity cast first happens in onCreate through setupObservers; any other
   * host activity throws a ClassCastException.
   */
  private val viewModel by lazy { obtainViewModel() }
  /**
   * Replaced by each non-null list from the cartItems stream. The adapter's quantity callback
   * changes entries in this same list and sends the whole list back.
   */
  private var cartItems: ArrayList<CartItemDto> = arrayListOf()
  /**
   * The last options received; submitCart compares the checked index against its deliveryTimes
   * size to detect the urgent choice.
   */
  private var cartOption: CartOptions? = null
  private var loadingDialog: SweetAlertDialog? = null
  internal val orderConfirmationDialog by lazy {
    BottomSheetDialog(activity ?: App().applicationContext)
  }
  /**
   * Inflated without a parent, so the order form's views can be looked up before the fragment's
   * own view exists.
   */
  private val finalizeOrderView by lazy {
    layoutInflater.inflate(R.layout.finalize_cart_order, null)
  }

  internal val locationEditText by lazy {
    finalizeOrderView.findViewById<TextView>(R.id.addressLocationEditText)
  }

  private val phoneEditText by lazy { finalizeOrderView.findViewById<EditText>(R.id.cartPhoneNumber) }

  private val cartOptionsRadioGroup by lazy { finalizeOrderView.findViewById<RadioGroup>(R.id.cartOptionsRadioGroup) }

  /**
   * Set only by the picker callback or onActivityResult; while it is null, null coordinates go to
   * the view model.
   */
  internal var selectedLocation: LatLng? = null

  private val confirmOrderButton by lazy {
    finalizeOrderView.findViewById<Button>(R.id.confirmOrderButton)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_cart, container, false)
  }

  /**
   * requireView needs the inflated view, so listeners on the fragment layout are attached here
   * rather than in onCreate.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setupClickListeners()
    viewModel.onViewCreated()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupObservers()
    (finalizeOrderView.parent as? ViewGroup)?.removeAllViews()
    orderConfirmationDialog.setContentView(finalizeOrderView)
    // The result arrives through the cartOptions observer, which rebuilds the radio buttons.
    viewModel.getCartOptions()
  }

  private fun setupObservers() {
    viewModel.run {
      // Observers use the fragment itself as lifecycle owner and are registered once, in onCreate.
      cartItems.observe(this@CartFragment, Observer {
        setupCartItems(it)
      })

      totalPrice.observe(this@CartFragment, Observer {
        it?.run { showTotalPrice(this) }
      })

      showFinalizeOrder.observe(this@CartFragment, Observer {
        showOrderFinalizationDialog()
      })

      showPlacePicker.observe(this@CartFragment, Observer {
        showPlacePicker()
      })

      showEmptyCart.observe(this@CartFragment, Observer {
        showEmptyCartView()
      })

      showLoginEvent.observe(this@CartFragment, Observer {
        showLoginActivity()
      })

      cartOptions.observe(this@CartFragment, Observer {
        cartOption = it
        setCartOptions()
      })

      showError.observe(this@CartFragment, Observer { onErrorMessage(it) })
      showLoading.observe(this@CartFragment, Observer { showSubmitLoading() })
      hideLoading.observe(this@CartFragment, Observer { hideSubmitLoading() })
      showOrderSuccess.observe(this@CartFragment, Observer {
        it?.run { showSubmitSuccess(it) }
      })

      insufficientItems.observe(this@CartFragment, Observer {
        it?.run { showInsufficientItems(it) }
      })

      showPaymentOptions.observe(this@CartFragment, Observer {
        it?.run { showPaymentOptions(it) }
      })

      showHowToPay.observe(this@CartFragment, Observer {
        it?.run { showHowToPay(it) }
      })
    }
  }

  private fun setupClickListeners() {
    requireView().findViewById<Button>(R.id.orderItemsButton).setOnClickListener {
      viewModel.onOrderCartClicked()
    }

    finalizeOrderView.findViewById<ImageView>(R.id.deliveryAddressLocation).setOnClickListener {
      viewModel.onSelectLocationClicked()
    }

    locationEditText.setOnClickListener {
      viewModel.onSelectLocationClicked()
    }

    confirmOrderButton.setOnClickListener {
      submitCart()
    }
  }

  private fun submitCart() {
    Log.d("cartFragment", "submitCart")
    // With nothing checked the id is View.NO_ID, so the lookup gives null and all three option
    // values stay null.
    val checkedRadioButton =
      cartOptionsRadioGroup.findViewById<View>(cartOptionsRadioGroup.checkedRadioButtonId) as? RadioButton

    // The child index matches the order used in setCartOptions. For example, with 3 delivery times
    // they take indices 0 to 2 and the urgent button takes 3.
    val selectedDeliveryTimeIndex = if (checkedRadioButton == null) {
      null
    } else {
      cartOptionsRadioGroup.indexOfChild(checkedRadioButton)
    }

    // The urgent option is the radio button added right after all delivery times
    val isUrgent = if (checkedRadioButton == null) {
      null
    } else {
      // With 3 delivery times, index 3 gives true and index 1 gives false. If cartOption is null,
      // the comparison with null is false.
      selectedDeliveryTimeIndex == cartOption?.deliveryTimes?.size
    }

    val latitude = selectedLocation?.latitude
    val longitude = selectedLocation?.longitude

    // Nulls are passed through unchanged; checking for missing choices is left to the view model.
    viewModel.onConfirmOrderClicked(
        selectedDeliveryTimeIndex,
        isUrgent,
        latitude,
        longitude,
        phoneEditText.text.toString()
    )
  }

  /**
   * A null list returns early, leaving the previous list and adapter in place.
   */
  private fun setupCartItems(cartItems: ArrayList<CartItemDto>?) {
    cartItems?.run {
      this@CartFragment.cartItems = this
    } ?: return

    requireView().findViewById<RecyclerView>(R.id.cartItemsRecyclerView).layoutManager =
        LinearLayoutManager(activity)

    // A new adapter is built on every emission. If context is null, the method returns before
    // setting the adapter, although the layout manager is already set.
    requireView().findViewById<RecyclerView>(R.id.cartItemsRecyclerView).adapter =
        CartItemsRecyclerViewAdapter(
            context ?: return,
            this.cartItems,
            { quantity, position ->
              this.cartItems[position].quantity = quantity
              // The entry at the given position is updated before the whole list is sent, so the
              // view model receives the new quantity.
              viewModel.onCartItemQuantityUpdated(this.cartItems)
            },
            {
              viewModel.onRemoveFromCartClicked(it)
            }
        )

    // Nested scrolling is turned off because the list sits inside the mainCartView
    // NestedScrollView.
    requireView().findViewById<RecyclerView>(R.id.cartItemsRecyclerView).isNestedScrollingEnabled =
        false

    (requireView().findViewById<RecyclerView>(R.id.cartItemsRecyclerView).adapter as CartItemsRecyclerViewAdapter).notifyDataSetChanged()
  }

  private fun showEmptyCartView() {
    requireView().findViewById<LinearLayout>(R.id.emptyCartTextView).visibility = View.VISIBLE
    requireView().findViewById<NestedScrollView>(R.id.mainCartView).visibility = View.GONE
    requireView().findViewById<Button>(R.id.orderItemsButton).visibility = View.GONE
    removeCartBadge()
  }

  private fun showTotalPrice(totalPrice: Double) {
    // Uses two decimals in the default locale, for example 12.5 becomes "12.50".
    requireView().findViewById<TextView>(R.id.cartTotal).text = String.format("%.2f", totalPrice)
  }

  private fun showOrderFinalizationDialog() {
    orderConfirmationDialog.show()
  }

  private fun setCartOptions() {
    val cartOption = cartOption ?: return
    // Clearing first keeps repeated emissions from stacking duplicate buttons.
    cartOptionsRadioGroup.removeAllViews()

    cartOption.deliveryTimes.forEach {
      val radioBtn = RadioButton(requireActivity())
      radioBtn.text = it.text
      cartOptionsRadioGroup.addView(radioBtn)
    }

    // The urgent button needs both the flag set to true and a non-null charge. It is added last,
    // so its index equals deliveryTimes.size.
    if (cartOption.isUrgentEnabled == true && cartOption.urgentCharge != null) {
      val radioBtn = RadioButton(requireActivity())
      val additionalCharges: Double = cartOption.urgentCharge
      val text = SpannableString("${getString(R.string.urgent_delivery)} (+ $additionalCharges)")
      // The span runs from the end of the label to the end of the text, so only the " (+ charge)"
      // suffix is red.
      text.setSpan(ForegroundColorSpan(Color.RED), getString(R.string.urgent_delivery).length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
      radioBtn.text = text
      cartOptionsRadioGroup.addView(radioBtn)
    }
  }

  private fun showPaymentOptions(orderNumber: String) {
  }

  private fun showLoginActivity() {
    startActivity(Intent(context, LoginActivity::class.java))
  }

  private fun removeCartBadge() {
    (activity as MainActivity).removeBadgeOnCart()
  }

  /**
   * The reference is kept for hideSubmitLoading. Each call builds a new dialog and overwrites the
   * previous reference.
   */
  private fun showSubmitLoading() {
    loadingDialog = SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE).apply {
      setTitleText(getString(R.string.submitting_order))
      setCancelable(false)
      show()
    }
  }

  private fun showSubmitSuccess(orderNumber: String) {
    SweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE)
        .setTitleText(getString(R.string.order_success))
        .setContentText(
            getString(
                R.string.order_success_message
            )
        )
        .setConfirmClickListener {
          // The view model is told only when the user confirms the success dialog.
          viewModel.onSuccessOrderDismissed()
          it.dismiss()
        }
        .show()

    // The cart is switched to its empty state and the bottom sheet closed right after the success
    // dialog opens.
    showEmptyCartView()
    orderConfirmationDialog.dismiss()
  }

  @SuppressLint("InflateParams")
  private fun showHowToPay(orderNumber: String) {
    val view = layoutInflater.inflate(R.layout.payment_options_dialog, null)
    view.findViewById<TextView>(R.id.orderNumber).text = orderNumber
    view.findViewById<ImageView>(R.id.copyOrderNumber).setOnClickListener {
      val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      clipboard.setPrimaryClip(ClipData.newPlainText("label", orderNumber))
    }
  }

  private fun showInsufficientItems(insufficientItems: ArrayList<InsufficientItemsDao>) {
    // One formatted placeholder line is appended per item after the base message, using its
    // productName and maxAllowedQuantity.
    var message = getString(R.string.insufficient_items_msg)
    insufficientItems.forEach {
      message += String.format(
          getString(R.string.insufficient_item_placeholder),
          it.productName,
          it.maxAllowedQuantity
      )
      hideSubmitLoading()
    }

    requireView().findViewById<RecyclerView>(R.id.cartItemsRecyclerView).adapter?.notifyDataSetChanged()
    SweetAlertDialog(
        requireActivity(),
        SweetAlertDialog.ERROR_TYPE
    )
        .setTitleText(getString(R.string.insufficient_items))
        .setContentText(message)
        .show()

    // Closing the sheet returns the user to the cart list to change quantities.
    orderConfirmationDialog.dismiss()
  }

  private fun hideSubmitLoading() {
    // Does nothing if the loading dialog was never shown.
    loadingDialog?.dismissWithAnimation()
  }

  private fun onErrorMessage(@StringRes message: Int?) {
    // A null resource id shows no toast.
    message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
  }

  private fun obtainViewModel(): CartViewModel =
      (activity as MainActivity).obtainViewModel(CartViewModel::class.java)

  private fun showPlacePicker() {
    // The sheet is hidden while the picker is on screen and shown again in the callback once the
    // location is stored.
    orderConfirmationDialog.dismiss()

    val locationPickerFragment = LocationPickerFragment.newInstance { location, locationAddress ->
      onLocationSelected(location) {
        val locationText = String.format("Deliver to: %s", locationAddress)
        selectedLocation = LatLng(location.latitude, location.longitude)
        locationEditText.text = locationText
        orderConfirmationDialog.show()
        activity?.supportFragmentManager?.popBackStack()
      }
    }
    (activity  as MainActivity).locationPickerFragment = locationPickerFragment
    (activity as MainActivity).addFragmentToStack(locationPickerFragment)
  }

  internal fun onLocationSelected(location: Location, callback: (Location) -> Unit) {
    // popBackStack is asynchronous, so the callback runs before the "locationPickerFragment" entry
    // is actually removed. If fragmentManager is null, no pop happens but the callback still runs.
    fragmentManager?.popBackStack("locationPickerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    callback(location)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == REQUEST_PLACE_PICKER && resultCode == Activity.RESULT_OK) {
      // Missing extras default to 0.0. A null intent makes both values null, and the return then
      // leaves the location and text unchanged.
      val latitude = data?.getDoubleExtra("latitude", 0.0)
      val longitude = data?.getDoubleExtra("longitude", 0.0)
      val saveLocationAddressTitle = data?.getStringExtra("location_address")
      val locationText = String.format("Deliver to: %s", saveLocationAddressTitle)
      selectedLocation = LatLng(latitude ?: return, longitude ?: return)
      locationEditText.text = locationText
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

}
