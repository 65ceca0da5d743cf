/*
 * Hosts the main screen. A five-tab bottom navigation bar swaps one cached fragment per tab into a
 * single container, and a shared view model drives the cart badge and two update dialogs through
 * observed events. onCreate registers the observers before calling the view model's onViewCreated,
 * then shows a home fragment and builds the bar. The cart sits at index 3 both in the tab order
 * and in the badge calls, so reordering tabs means changing those indices too.
 */
package com.garvovik.alburuj.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.cart.CartFragment
import com.garvovik.alburuj.ui.main.cart.location.LocationPickerFragment
import com.garvovik.alburuj.ui.main.home.HomeFragment
import com.garvovik.alburuj.ui.main.offers.OffersFragment
import com.garvovik.alburuj.ui.main.orders.OrdersFragment
import com.garvovik.alburuj.ui.main.profile.ProfileFragment
import com.garvovik.alburuj.utils.obtainViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.appcompat

class MainActivity : AppCompatActivity(), AHBottomNavigation.OnTabSelectedListener {

    private val viewModel by lazy {
        obtainViewModel(ContentViewModel::class.java)
    }

    /**
     * Not assigned in this class. onActivityResult forwards results to it only while it is
     * non-null.
     */
    var locationPickerFragment: LocationPickerFragment? = null

    /**
     * One instance per tab lives as long as the activity, so switching tabs reuses the same
     * fragment object instead of creating a new one.
     */
    private val homeFragment = HomeFragment()
    private val offersFragment = OffersFragment()
    private val ordersFragment = OrdersFragment()
    private val cartFragment = CartFragment()
    private val profileFragment = ProfileFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupObservers()
        viewModel.onViewCreated()
        // A fresh HomeFragment, not the cached homeFragment, is shown first. Selecting the home
        // tab later swaps in the cached instance.
        loadFragment(HomeFragment())
        setBottomNavigation()

        // Any non-null "fragment" extra, whatever its value, jumps to index 3, the cart tab. The
        // true argument lets the bar call onTabSelected. This must run after setBottomNavigation,
        // because the items only exist once that has run.
        val fragment = intent?.extras?.getString("fragment")
        fragment?.let {
            bottom_navigation.setCurrentItem(3, true)
        }

    }

    private fun setupObservers() {
        viewModel.showCartNotificationBadgeEvent.observe(this, Observer {
            // Null payloads are ignored.
            it?.let { showBadgeOnCart(it) }
        })

        viewModel.removeCartNotificationBadgeEvent.observe(this, Observer {
            removeBadgeOnCart()
        })

        viewModel.showUpdateWarningEvent.observe(this, Observer {
            showUpdateWarning()
        })

        viewModel.showStickyUpdateEvent.observe(this, Observer {
            showStickyUpdate()
        })
    }

    /**
     * Neither the back key nor an outside touch dismisses this dialog. Its only button closes this
     * activity.
     */
    private fun showStickyUpdate() {
        val alert = alert(appcompat) {
            messageResource = R.string.update_required
            titleResource = R.string.update_required_title
            positiveButton(getString(R.string.update)) {
                finish()
            }
        }.build()
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Same dialog as showStickyUpdate, but it adds a skip button that only dismisses it.
     */
    private fun showUpdateWarning() {
        val alert = alert(appcompat) {
            messageResource = R.string.update_required
            titleResource = R.string.update_required_title
            positiveButton(getString(R.string.update)) {
                finish()
            }
            negativeButton(getString(R.string.skip)) {
            }
        }.build()
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    private fun setBottomNavigation() {
        val homeItem = AHBottomNavigationItem(getString(R.string.home), R.drawable.ic_home)
        val ordersItem = AHBottomNavigationItem(getString(R.string.orders), R.drawable.ic_orders)
        val cartItem = AHBottomNavigationItem(getString(R.string.cart), R.drawable.ic_cart)
        val offersItem = AHBottomNavigationItem(getString(R.string.offers), R.drawable.ic_offers)
        val profileItem = AHBottomNavigationItem(getString(R.string.profile), R.drawable.ic_profile)

        // The add order fixes the indices 0 home, 1 offers, 2 orders, 3 cart and 4 profile, which
        // onTabSelected and the badge calls rely on.
        bottom_navigation.addItem(homeItem)
        bottom_navigation.addItem(offersItem)
        bottom_navigation.addItem(ordersItem)
        bottom_navigation.addItem(cartItem)
        bottom_navigation.addItem(profileItem)

        bottom_navigation.setOnTabSelectedListener(this)

        bottom_navigation.accentColor = ContextCompat.getColor(this, R.color.colorAccent)
        bottom_navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)

    }

    /**
     * A count of zero or less leaves any existing badge unchanged. For example, a count of 2 shows
     * "2" on tab 3.
     */
    private fun showBadgeOnCart(count: Int) {
        if (count > 0)
            bottom_navigation.setNotification(count.toString(), 3)
    }

    fun removeBadgeOnCart() {
        // The empty text clears the badge on tab 3, the cart.
        bottom_navigation.setNotification("", 3)
    }

    /**
     * Replaces the container's content without adding to the back stack. A null fragment does
     * nothing and returns false, which onTabSelected passes back to the bar.
     */
    fun loadFragment(fragment: Fragment?): Boolean {

        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
            return true
        }

        return false
    }

    /**
     * Unlike loadFragment, this adds the replacement to the back stack so that Back restores the
     * previous fragment. A null fragment begins a transaction but never commits it.
     */
    fun addFragmentToStack(fragment: Fragment?) {
        supportFragmentManager.beginTransaction()
                .apply {
                    fragment?.let {
                        replace(R.id.fragment_container, fragment)
                                .addToBackStack(null)
                                .commit()
                    }
                }
    }

    /**
     * wasSelected is ignored, so tapping the current tab replaces its fragment with itself.
     * Positions outside 0 to 4 return false.
     */
    override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
        val fragment: Fragment
        when (position) {
            0 -> {
                fragment = homeFragment
                title = getString(R.string.home)
            }
            1 -> {
                fragment = offersFragment
                title = getString(R.string.offers)
            }
            2 -> {
                fragment = ordersFragment
                title = getString(R.string.order_history)
            }
            3 -> {
                fragment = cartFragment
                title = getString(R.string.shopping_cart)

            }
            4 -> {
                fragment = profileFragment
                title = getString(R.string.profile)
            }
            else -> return false
        }
        return loadFragment(fragment)
    }

    override fun onResume() {
        super.onResume()
        // Asks the view model to check the cart items each time the activity resumes, not only on
        // creation.
        viewModel.checkCartItems()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept this activity's view inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are also passed to the location picker directly, after the default handling.
        locationPickerFragment?.onResolutionResult(requestCode, resultCode, data)
    }
}
