/*
 * Full-screen view of a tapped push notification: it shows the title and body passed as intent
 * extras by AppFirebaseMessagingService. Its base context is wrapped by ViewPump so inflation
 * interceptors apply to its views.
 */
package com.garvovik.alburuj.notification

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvovik.alburuj.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class NotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // extras!! throws if the activity is started without any extras. A missing key yields null
        // and leaves the TextView empty.
        findViewById<TextView>(R.id.messageTitle).text = intent.extras!!.getString("title")
        findViewById<TextView>(R.id.messageBody).text = intent.extras!!.getString("body")
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
