/*
 * Serializable navigation destination for the prompter screen; documentId is null unless given.
 */
package com.elteren.feishuteleprompter.android

import kotlinx.serialization.Serializable

@Serializable
data class PrompterRoute(val documentId: String? = null)
