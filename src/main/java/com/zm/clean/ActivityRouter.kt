/*
 * Builds and launches activity intents as URI strings: printAllRoutes prints the intent URI of
 * each class in activityClasses, and openRouteUri turns a path back into an intent and starts it.
 */
package com.zm.clean

import android.content.Context
import android.content.Intent

object ActivityRouter {

    private val activityClasses: MutableList<Class<*>> = mutableListOf()

    fun printAllRoutes(context: Context) {
        for (activityClass in activityClasses) {
            val uri = Intent(context, activityClass).toUri(0)
            println(uri)
        }
    }

    fun openRouteUri(context: Context, uri: String) {
        // The given uri is appended after a fixed android-app prefix for this package, so callers
        // pass only the remainder; parseUri throws URISyntaxException on malformed text.
        val intent = Intent.parseUri("android-app://com.zm.clean/$uri", 0)
        context.startActivity(intent)
    }
}
