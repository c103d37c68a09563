package com.elteren.feishuteleprompter.android.ui.library

import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.ui.theme.feishuAccent
import com.elteren.feishuteleprompter.android.ui.theme.localAccent

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Falls back from title to the first 32 chars of excerpt, then to content with whitespace runs
 * collapsed, then to a fixed placeholder; e.g. content "a\n\n b" gives "a b".
 */
fun TeleprompterDocumentEntity.displayTitle(): String {
    return title.trim().ifBlank {
        excerpt.trim().take(32).ifBlank {
            content.replace(Regex("\\s+"), " ").trim().take(32).ifBlank { "未命名文稿" }
        }
    }
}

fun TeleprompterDocumentEntity.ownerText(): String {
    return when {
        isFeishu -> ownerName?.trim().orEmpty().ifBlank {
            ownerId?.trim().orEmpty().ifBlank { "飞书成员" }
        }
        isCloud -> "云端文稿"
        else -> "本地文稿"
    }
}

fun TeleprompterDocumentEntity.sourceTitle(): String = when {
    isFeishu -> "飞书"
    isCloud -> "云端"
    else -> "本地"
}

fun TeleprompterDocumentEntity.sourceAccent(): Long = when {
    isFeishu -> feishuAccent
    // Cloud documents share the Feishu accent even though their label differs.
    isCloud -> feishuAccent
    else -> localAccent
}

fun TeleprompterDocumentEntity.formattedUpdatedAt(): String {
    // A new formatter is created on each call, using the device locale, and the year is omitted.
    val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    return formatter.format(updatedAt)
}

fun TeleprompterDocumentEntity.dateChipText(): String {
    val formatter = SimpleDateFormat("MM/dd", Locale.getDefault())
    return formatter.format(updatedAt)
}
