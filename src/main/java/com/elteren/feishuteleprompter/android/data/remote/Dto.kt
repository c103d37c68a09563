/*
 * Declares the kotlinx.serialization data classes for the JSON bodies exchanged with a remote
 * service: Feishu and app configuration, calendar schedules, documents, Drive files and wiki
 * spaces and nodes, Feishu event callbacks, health checks and script sync state. Every class sits
 * inside one object, so callers refer to each as Dto.Name. A property without a default must
 * appear in incoming JSON or decoding fails. A property with a default may be missing. The three
 * paged list responses share the same pageToken and hasMore pair.
 */
package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object Dto {
    /**
     * The secret comes back only as a configured flag and a masked string. An empty JSON object
     * decodes as not configured.
     */
    @Serializable
    data class AppFeishuConfigResponse(
        val configured: Boolean = false,
        val appId: String = "",
        val appSecretConfigured: Boolean = false,
        val appSecretMasked: String = "",
        val driveFolderUrl: String = "",
        val updatedAt: String? = null
    )

    /**
     * month is required. Dates stay plain strings, and this class does not check their format.
     */
    @Serializable
    data class CalendarMonthResponse(val month: String, val scheduledDates: List<String> = emptyList())

    /**
     * id, date, time, title and documentId are required. The linked document is optional and
     * nested in full.
     */
    @Serializable
    data class CalendarSchedule(
        val id: String,
        val date: String,
        val time: String,
        val title: String,
        val subtitle: String = "",
        val documentId: String,
        val document: Document? = null,
    )

    @Serializable
    data class CalendarSchedulesResponse(
        val date: String,
        val schedules: List<CalendarSchedule> = emptyList(),
    )

    /**
     * id, title and content are required. When origin is missing it becomes "local", and excerpt
     * becomes empty.
     */
    @Serializable
    data class Document(
        val id: String,
        val title: String,
        val content: String,
        val origin: String = "local",
        val externalId: String? = null,
        val ownerId: String? = null,
        val ownerName: String? = null,
        val syncedAt: String? = null,
        val updatedAt: String? = null,
        val createdAt: String? = null,
        val excerpt: String = "",
    )

    /**
     * A body without a documents key decodes as an empty list, not as an error.
     */
    @Serializable
    data class DocumentsResponse(
        val documents: List<Document> = emptyList(),
    )

    /**
     * id, token, type and title are required. The flag for child entries defaults to false.
     */
    @Serializable
    data class DriveFile(
        val id: String,
        val token: String,
        val type: String,
        val title: String,
        val url: String = "",
        val hasChild: Boolean = false,
        val createdTime: String? = null,
        val modifiedTime: String? = null,
        val ownerId: String? = null,
    )

    // One page of Drive files, with the token for the next page and the more-pages flag.
    @Serializable
    data class DriveFilesResponse(
        val files: List<DriveFile> = emptyList(),
        val pageToken: String? = null,
        val hasMore: Boolean = false
    )

    // Feishu configuration values returned by the remote API.
    @Serializable
    data class FeishuConfigResponse(
        val feishuBaseURL: String = "https://open.feishu.cn/",
        val appId: String = "",
        val appSecretConfigured: Boolean = false,
        val appSecretMasked: String = "",
        val docToken: String = "",
        val docUrl: String = "",
        val driveFolderToken: String = "",
        val driveFolderUrl: String = "",
        val verificationToken: String = "",
        val pollMs: Int = 10_000
    )

    /**
     * SerialName maps the snake_case keys obj_token and obj_type to camelCase properties. The
     * other classes rely on JSON keys that match their property names.
     */
    @Serializable
    data class FeishuEventDetail(
        @SerialName("obj_token") val objToken: String? = null,
        @SerialName("obj_type") val objType: String? = null
    )

    /**
     * The header's token is nullable, so a header without it still decodes.
     */
    @Serializable
    data class FeishuEventHeader(
        val token: String? = null
    )

    /**
     * Every field is nullable with a null default, so a callback missing any of these keys still
     * decodes.
     */
    @Serializable
    data class FeishuEventPayload(
        val type: String? = null,
        val challenge: String? = null,
        val token: String? = null,
        val header: FeishuEventHeader? = null,
        val event: FeishuEventDetail? = null,
    )

    /**
     * A response built with no arguments carries code 0 and msg "ok", with no challenge.
     */
    @Serializable
    data class FeishuEventResponse(
        val code: Int = 0,
        val msg: String = "ok",
        val challenge: String? = null,
    )

    /**
     * With every key missing, the result reads as not ok, unconfigured, zero clients and status
     * "unknown".
     */
    @Serializable
    data class HealthResponse(
        val ok: Boolean = false,
        val configured: Boolean = false,
        val clients: Int = 0,
        val status: String = "unknown",
        val driveFolderConfigured: Boolean = false,
    )

    /**
     * error is required, so a body without it fails to decode as this type.
     */
    @Serializable
    data class GenericError(val error: String)

    // Every field has a default, so it may be missing when decoding.
    @Serializable
    data class ScriptState(
        val content: String = "",
        val title: String = "",
        val updatedAt: String? = null,
        val checkedAt: String? = null,
        val revision: Int = 0,
        val source: String = "",
        val status: String = "idle",
        val error: String? = null
    )

    /**
     * Only token is required. type falls back to "docx" and source to "feishu_drive".
     */
    @Serializable
    data class SyncDriveFileRequest(
        val token: String,
        val type: String = "docx",
        val title: String? = null,
        val source: String = "feishu_drive"
    )

    /**
     * state is required. document is null when the body omits it.
     */
    @Serializable
    data class SyncResponse(
        val state: ScriptState,
        val document: Document? = null
    )

    /**
     * This mirrors the Drive request but is keyed by objToken. Its default source is
     * "feishu_wiki".
     */
    @Serializable
    data class SyncWikiNodeRequest(
        val objToken: String,
        val objType: String = "docx",
        val title: String? = null,
        val source: String = "feishu_wiki",
    )

    /**
     * All three fields are required and have no defaults, unlike the appSecret of the Feishu
     * config request.
     */
    @Serializable
    data class UpdateAppFeishuConfigRequest(
        val appId: String,
        val appSecret: String,
        val driveFolderUrl: String,
    )

    // Feishu configuration fields sent to the remote service; appSecret may be omitted.
    @Serializable
    data class UpdateFeishuConfigRequest(
        @SerialName("feishuBaseURL")
        val feishuBaseURL: String,
        val appId: String,
        val appSecret: String = "",
        val docToken: String,
        val docUrl: String,
        val driveFolderToken: String,
        val driveFolderUrl: String,
        val verificationToken: String,
        val pollMs: Int
    )

    // Wiki
    @Serializable data class WikiNode(
        val id: String, val nodeToken: String, val objToken: String, val objType: String,
        val title: String, val hasChild: Boolean = false, val parentNodeToken: String? = null,
    )
    /**
     * A body without a nodes key decodes as an empty list and hasMore false.
     */
    @Serializable data class WikiNodesResponse(
        val nodes: List<WikiNode> = emptyList(),
        val pageToken: String? = null,
        val hasMore: Boolean = false,
    )

    /** 单个知识空间。 */
    @Serializable
    data class WikiSpace(
        val id: String,
        val name: String,
        val description: String = "",
        val type: String = "",
    )

    /**
     * A body without a spaces key decodes as an empty list and hasMore false.
     */
    @Serializable
    data class WikiSpacesResponse(
        val spaces: List<WikiSpace> = emptyList(),
        val pageToken: String? = null,
        val hasMore: Boolean = false,
    )
}
