/*
 * Drives the registration screen: it puts an optional username argument into the email field,
 * passes form input to a RegisterViewModel and shows that view model's LiveData outputs. Input
 * goes out through sendRegisterRequest, first with isAgreed false from the register button. When
 * the view model fires showTermsActivity, the fragment opens TermsActivity with request code 0,
 * and a RESULT_OK reply sends the same form again with isAgreed true. Observers switch between the
 * form and a progress bar, toast errors, fill the location spinner and, on success, finish the
 * host activity.
 */
package com.garvovik.alburuj.ui.login.register

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.login.LoginActivity
import com.garvovik.alburuj.ui.login.register.locations.LocationInListDto
import com.garvovik.alburuj.utils.obtainViewModel

import kotlinx.android.synthetic.main.fragment_register.*
import kotlinx.android.synthetic.main.fragment_register.view.*

class RegisterFragment : Fragment() {
    // Created lazily on first use, which happens in onActivityCreated once the host activity is
    // attached; see obtainViewModel for what the host must be.
    private val viewModel: RegisterViewModel by lazy { obtainViewModel() }
    private val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(activity) }
    // Prefill value for the email field, read from arguments in onCreate; null when the fragment
    // was built without newInstance.
    private var username: String? = null

    companion object {
        private const val USERNAME = "USERNAME"
        /**
         * Stores the username in the arguments bundle rather than a field, so it is still there
         * when the system recreates the fragment.
         */
        fun newInstance(username: String): RegisterFragment {

            val fragment = RegisterFragment()
            val arguments = Bundle()
            arguments.putString(USERNAME, username)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        username = arguments?.getString(USERNAME)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_register, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When no username was passed, setText(null) leaves the field empty.
        requireView().registerEmailEditText.setText(username)
        viewModel.onViewCreated()
        setupClickListeners()
        setupObservers()
    }

    private fun setupClickListeners() {
        loginTextView.setOnClickListener { viewModel.onLoginTextViewClicked() }
        emailRegisterButton.setOnClickListener {
            sendRegisterRequest(false)
        }

        requireView().findViewById<TextView>(R.id.termsAndConditions).setOnClickListener {

        }
    }

    // Request code 0 is the one onActivityResult matches to decide whether to send the
    // registration again.
    private fun showTermsAndCondition() {
        startActivityForResult(Intent(activity, TermsActivity::class.java), 0)
    }


    private fun setupObservers() {
        // Each observer uses the fragment itself as lifecycle owner, so it stays registered until
        // the fragment is destroyed, not just its view.
        viewModel.showError.observe(this, Observer { onErrorMessage(it) })
        viewModel.isDataLoading.observe(this, Observer { onDataLoadingChanged(it) })
        viewModel.registeredSuccessfullyEvent.observe(this, Observer { onRegisteredSuccessfully() })
        viewModel.locationsList.observe(this, Observer { it?.let { onGotLocations(it) } })
        viewModel.showTermsActivity.observe(this, Observer { showTermsAndCondition() })
    }

    private fun onGotLocations(locations: List<LocationInListDto>) {
        // Position 0 always holds the select_location placeholder, so the locations move down by
        // one: for [A, B] the spinner shows [placeholder, A, B] and choosing B gives
        // selectedItemPosition 2.
        val spinnerArrayList = arrayListOf<String>(getString(R.string.select_location))
        spinnerArrayList.addAll(locations.map { it.text })
        val adapter = ArrayAdapter(
            activity,
            android.R.layout.simple_spinner_dropdown_item,
            spinnerArrayList
        )
        locationSpinner.adapter = adapter
    }

    private fun onErrorMessage(@StringRes res: Int?) {
        // A null resource id shows nothing.
        res?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
    }

    private fun onDataLoadingChanged(isDataLoading: Boolean?) {
        // Null counts as false, so the form stays visible until loading is reported as true.
        if (isDataLoading == true) {
            registerForm.visibility = View.GONE
            registerProgressBar.visibility = View.VISIBLE
        } else {
            registerForm.visibility = View.VISIBLE
            registerProgressBar.visibility = View.GONE
        }
    }

    private fun onRegisteredSuccessfully() {
        Toast.makeText(activity, R.string.register_success, Toast.LENGTH_LONG).show()
        // Closes the whole host activity rather than removing only this fragment.
        activity?.finish()
    }

    // The host must be a LoginActivity; any other host makes the cast throw ClassCastException.
    private fun obtainViewModel(): RegisterViewModel =
        (activity as LoginActivity).obtainViewModel(RegisterViewModel::class.java)


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                // Only RESULT_OK counts as agreement; leaving TermsActivity with Back gives
                // RESULT_CANCELED and ends in the toast branch.
                if (resultCode == Activity.RESULT_OK) {
                    sendRegisterRequest(true)
                } else {
                    Toast.makeText(
                        activity, R.string.please_agree
                        , Toast.LENGTH_LONG
                    ).show()
                }

            }

        }
    }

    // Reads every field at call time, so the second send after agreement carries whatever the form
    // holds when the user comes back.
    private fun sendRegisterRequest(isAgreed: Boolean) {
        viewModel.onRegisterButtonClicked(
            name = fullNameEditText.text.toString(),
            email = registerEmailEditText.text.toString(),
            phone = phoneEditText.text.toString(),
            locationName = locationSpinner.selectedItem?.toString().orEmpty(),
            locationSelectedIndex = locationSpinner.selectedItemPosition,
            password = registerPasswordEditText.text.toString(),
            confirmPassword = confirmPasswordEditText.text.toString(),
            isAgreed = isAgreed
        )
    }

}
