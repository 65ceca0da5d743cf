// Stand-in for Anko's appcompat dialogs: alert(appcompat) builds an androidx AlertDialog.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import org.jetbrains.anko.AlertBuilder

val appcompat: (Context) -> AlertBuilder = { AlertBuilder(it) }
