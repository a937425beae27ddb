// Stand-in for the Firebase SDK (needs Google's servers and Play services, not available here).
package com.google.firebase

import android.content.Context

object Firebase {
    /** The running application, which the SDK finds for itself at start-up. */
    @JvmStatic
    val applicationContext: Context
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
