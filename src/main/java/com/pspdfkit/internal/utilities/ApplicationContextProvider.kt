package com.pspdfkit.internal.utilities

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/** Holds the application context, which [Initializer] hands over when the application starts. */
object ApplicationContextProvider {

    lateinit var applicationContext: Context
        private set

    /** Declared in the library's manifest, so Android creates it, before any activity, when the app starts. */
    class Initializer : ContentProvider() {
        override fun onCreate(): Boolean {
            applicationContext = context!!.applicationContext
            return true
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

        override fun getType(uri: Uri): String? = null

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
    }
}
