/*
 * Checks the CALL_PHONE permission and starts a call with ACTION_CALL, which places the call
 * directly rather than opening the dialler with the number filled in.
 */
package com.selvoza.agent.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat

/** Places calls through the phone's dialler. */
object Phone {
    fun hasCallPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED

    fun call(context: Context, phone: String) {
        // The number goes into a tel: URI as given; for example, 9800000001 becomes
        // tel:9800000001, which the dial test asserts.
        context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }
}
