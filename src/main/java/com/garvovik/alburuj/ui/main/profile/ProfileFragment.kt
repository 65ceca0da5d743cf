/*
 * Shows either the signed-in user's profile or a please-login panel, driven by LiveData from a
 * ProfileViewModel obtained through the host MainActivity. Once the view exists, onActivityCreated
 * wires the observers, button listeners and the contact dialog, and onResume asks the view model
 * to load on every return to the screen. Observers switch between profileView and pleaseLoginView,
 * toggle the progress bar and toast errors. Sharing takes two steps: the first click goes to the
 * view model, which answers through showShareOptions with a user id.
 */
package com.garvovik.alburuj.ui.main.profile

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.login.LoginActivity
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.utils.obtainViewModel
import org.jetbrains.anko.browse
import org.jetbrains.anko.email
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

class ProfileFragment : Fragment() {

    /**
     * Lazy, so the host activity is read on first use in setupObservers, when it is attached, and
     * not while the fragment is constructed.
     */
    private val viewModel by lazy { obtainViewModel() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * All helpers below call requireView(), which only works after onCreateView has returned the
     * inflated layout, as it has by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupObservers()
        setupClickListeners()
        setContactUsAction()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after returning from LoginActivity, so the view model
        // can re-emit the current login state.
        viewModel.onViewCreated()
    }

    private fun setContactUsAction() {
        activity?.let {
            val inflater = LayoutInflater.from(it)
            // Inflated once per onActivityCreated and reused for every dialog; the parent is null
            // because the AlertDialog attaches it when shown.
            val dialogView = inflater.inflate(R.layout.contact_us_dialog, null)
            // Each click builds a new AlertDialog around the same view.
            requireView().findViewById<Button>(R.id.contactUs).setOnClickListener {
                this@ProfileFragment.activity?.let { activity ->
                    // The dialog view is reused, so detach it from the previously shown dialog
                    (dialogView?.parent as? ViewGroup)?.removeView(dialogView)
                    AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle(R.string.contact_us)
                        .setNegativeButton(R.string.ok, { dialog, id ->
                        })
                        .show()
                    // The four row listeners are set again on every click, each replacing the one
                    // from the previous dialog on the same reused view.
                    dialogView?.let { contactView ->
                        contactView.findViewById<LinearLayout>(R.id.contactWeb).setOnClickListener {
                            activity.browse("http://shop.example")
                        }
                    }
                    dialogView?.let { contactView ->
                        contactView.findViewById<LinearLayout>(R.id.contactPhone).setOnClickListener {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:0000")
                            startActivity(intent)
                        }
                    }
                    dialogView?.let { contactView ->
                        contactView.findViewById<LinearLayout>(R.id.contactSecondPhone).setOnClickListener {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:0100000000")
                            startActivity(intent)
                        }
                    }
                    dialogView?.let { contactView ->
                        contactView.findViewById<LinearLayout>(R.id.contactMail).setOnClickListener {
                            activity.email("support@shop.example")
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the listener from setupClickListeners, so from now on a click opens the share sheet
     * directly, and opens it for the click that asked. The user id is appended to the link.
     */
    private fun shareAppAction(userId: Long) {
        requireView().findViewById<Button>(R.id.shareApp).setOnClickListener {
            // The id is appended as decimal digits, so an id of 42 ends the shared text with 42.
            activity?.share("\u062a\u0637\u0628\u064a\u0642 \u0644\u0644\u062a\u0633\u0648\u0642 \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a \u0648\u062a\u0648\u0635\u064a\u0644 \u0627\u0644\u0637\u0644\u0628\u0627\u062a\n\u0644\u064a\u0633\u062a \u0645\u062c\u0631\u062f \u0648\u0633\u064a\u0637 \u0644\u0644\u0646\u0642\u0644 \u0648\u0625\u0646\u0645\u0627 \u0647\u064a \u0645\u0642\u062f\u0645\u0629 \u0645\u0646 \u0642\u0644\u0628 \u0627\u0644\u0633\u0648\u0642\u060c \u0645\u0646 \u0645\u0648\u0632\u0639\u064a \u0627\u0644\u0633\u0644\u0639 \u0644\u0643\u0628\u0631\u0649 \u0627\u0644\u0645\u062d\u0627\u0644 \u0627\u0644\u062a\u062c\u0627\u0631\u064a\u0629 .\n\u062d\u0645\u0644 \u0627\u0644\u0622\u0646 \u062a\u0637\u0628\u064a\u0642 \u0627\u0644\u0648\u0627\u062d\u0629!\nhttp://app.example:8020/app/" + userId)
        }
        // Without this the user would have to tap a second time, since the new listener only
        // catches later clicks.
        requireView().findViewById<Button>(R.id.shareApp).performClick()
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(R.id.profileLogout).setOnClickListener {
            viewModel.onLogoutButtonClicked()
        }
        requireView().findViewById<Button>(R.id.profileLogin).setOnClickListener {
            activity?.startActivity<LoginActivity>()
        }
        // Initial listener, in place only until the first showShareOptions event swaps it out in
        // shareAppAction.
        requireView().findViewById<Button>(R.id.shareApp).setOnClickListener {
            viewModel.onShareButtonClicked()
        }
    }

    private fun setupObservers() {
        // Observed with the fragment as owner; a null profile leaves the screen unchanged.
        viewModel.profile.observe(this, Observer {
            it?.let { showProfile(it) }
        })

        viewModel.showError.observe(this, Observer {
            onErrorMessage(it)
        })

        // The emitted value is ignored; any emission only toggles visibility.
        viewModel.showLoading.observe(this, Observer {
            showLoading()
        })

        viewModel.hideLoading.observe(this, Observer {
            hideLoading()
        })

        viewModel.showNotLoggedIn.observe(this, Observer {
            showNotLoggedIn()
        })

        // Logout reuses the not-logged-in display, so the old profile text stays in the hidden
        // views.
        viewModel.logoutEvent.observe(this, Observer {
            showNotLoggedIn()
        })

        viewModel.showShareOptions.observe(this, Observer {
            it?.let { userId -> shareAppAction(userId) }
        })

        // Nothing here hides the button again; any emission makes it visible.
        viewModel.showShareButton.observe(this, Observer {
            requireView().findViewById<Button>(R.id.shareApp).visibility = View.VISIBLE
        })
    }

    /**
     * A null resource id shows nothing, and so does a detached fragment with no activity.
     */
    private fun onErrorMessage(@StringRes res: Int?) {
        res?.let { resId ->
            activity?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Hides the login panel, shows the profile panel, then copies five fields from profile.data
     * into the TextViews.
     */
    private fun showProfile(profile: ProfileResponseDto) {
        requireView().findViewById<LinearLayout>(R.id.pleaseLoginView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.profileView).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.profileUsername).text = profile.data.username
        requireView().findViewById<TextView>(R.id.profileFullName).text = profile.data.fullName
        requireView().findViewById<TextView>(R.id.profilePhone).text = profile.data.phone
        requireView().findViewById<TextView>(R.id.profileSecondPhone).text = profile.data.secondPhone
        requireView().findViewById<TextView>(R.id.profileLocation).text = profile.data.locationText
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.profileProgressBar).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.profileProgressBar).visibility = View.GONE
    }

    /**
     * Reverse of the visibility pair in showProfile.
     */
    private fun showNotLoggedIn() {
        requireView().findViewById<LinearLayout>(R.id.pleaseLoginView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.profileView).visibility = View.GONE
    }

    private fun obtainViewModel(): ProfileViewModel {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        return (activity as MainActivity).obtainViewModel(ProfileViewModel::class.java)
    }
}
