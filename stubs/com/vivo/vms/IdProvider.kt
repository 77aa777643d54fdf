// Stand-in for a vivo device's identifier provider, a part of the device and not of this app: it
// answers one OAID for the device, made once and kept, at
// content://com.vivo.vms.IdProvider/IdentifierId/OAID in the column "value". The start's example
// registers it for a device that has one.
package com.vivo.vms

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.util.UUID

class IdProvider : ContentProvider() {
    private val oaid by lazy { UUID.randomUUID().toString() }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        if (uri.pathSegments == listOf("IdentifierId", "OAID")) MatrixCursor(arrayOf("value")).apply { addRow(arrayOf(oaid)) } else null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
