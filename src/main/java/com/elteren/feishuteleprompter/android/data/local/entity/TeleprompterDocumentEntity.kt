/*
 * Room row for one script in the documents table: its text, optional sort position, remote
 * identifiers and timestamps, plus an origin string from which the source flags below are derived.
 */
package com.elteren.feishuteleprompter.android.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "documents")
data class TeleprompterDocumentEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val sortOrder: Double? = null,
    val origin: String = "local",
    val remoteId: String? = null,
    val externalId: String? = null,
    val ownerId: String? = null,
    val ownerName: String? = null,
    val excerpt: String = "",
    val createdAt: Long,
    val updatedAt: Long,
    val syncedAt: Long? = null,
) {
    val isFeishu: Boolean get() = origin == "feishu"
    /**
     * Two origin values, "cloud" and "calendar", both count as cloud; the default "local" matches
     * neither flag.
     */
    val isCloud: Boolean get() = origin == "cloud" || origin == "calendar"
}
