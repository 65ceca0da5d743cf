/*
 * Shows a dialog with no title that offers three contact actions. Each tap starts the matching
 * Anko helper on the host activity, and then the dialog closes.
 */
package com.garvovik.alburuj.ui.main.profile

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window

import com.garvovik.alburuj.R

import org.jetbrains.anko.browse
import org.jetbrains.anko.email
import org.jetbrains.anko.makeCall

class ContactsDialogClass(var activity: Activity) : Dialog(activity),
        android.view.View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.contact_us_dialog)
        // The dialog itself handles clicks for all three views, so the ids must exist in
        // contact_us_dialog.
        listOf(R.id.contactMail, R.id.contactPhone, R.id.contactWeb).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.contactMail -> {
                activity.email("")
            }
            R.id.contactPhone -> {
                activity.makeCall("")
            }
            R.id.contactWeb -> {
                activity.browse("")
            }
        }
        // Runs after every click, so the dialog closes even when no branch above matched.
        dismiss()
    }
}
