/*
 * Declares the backend's HTTP endpoints as Retrofit suspend calls, each decoding its reply into a
 * Dto type, except the event stream and the delete call. The implementation is created in
 * AppModule against a fixed base URL, and an interceptor there may move each request to another
 * scheme, host and port. Every path starts with a slash, so it resolves from the host root and
 * ignores any path in the base URL.
 */
package com.elteren.feishuteleprompter.android.data.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface BackendApi {
    @GET("/api/health")
    suspend fun health(): Dto.HealthResponse

    @GET("/api/documents")
    suspend fun documents(): Dto.DocumentsResponse

    @GET("/api/documents/{id}")
    suspend fun document(@Path("id") id: String): Dto.Document

    @Streaming
    @GET("/api/events")
    suspend fun events(): ResponseBody

    @GET("/api/script")
    suspend fun script(): Dto.ScriptState

    @POST("/api/feishu/sync-file")
    suspend fun syncDriveFile(@Body request: Dto.SyncDriveFileRequest): Dto.SyncResponse

    @POST("/api/feishu/sync-node")
    suspend fun syncWikiNode(@Body request: Dto.SyncWikiNodeRequest): Dto.SyncResponse

    @POST("/api/sync")
    suspend fun sync(): Dto.ScriptState

    /**
     * Paging starts with pageToken null, which Retrofit leaves out of the query, and the caller
     * passes the token from the previous response to get the next page.
     */
    @GET("/api/feishu/drive/files")
    suspend fun driveFiles(
        @Query("page_size") pageSize: Int = 50,
        @Query("page_token") pageToken: String? = null,
        @Query("folder_token") folderToken: String? = null,
    ): Dto.DriveFilesResponse

    @GET("/api/feishu/wiki/spaces")
    suspend fun wikiSpaces(
        @Query("page_size") pageSize: Int = 50,
        @Query("page_token") pageToken: String? = null,
    ): Dto.WikiSpacesResponse

    @GET("/api/feishu/wiki/spaces/{spaceId}/nodes")
    suspend fun wikiNodes(
        @Path("spaceId") spaceId: String,
        @Query("page_size") pageSize: Int = 50,
        @Query("page_token") pageToken: String? = null,
        @Query("parent_node_token") parentNodeToken: String? = null,
    ): Dto.WikiNodesResponse

    @GET("/api/config/feishu")
    suspend fun feishuConfig(): Dto.FeishuConfigResponse

    @PUT("/api/config/feishu")
    suspend fun updateFeishuConfig(@Body body: Dto.UpdateFeishuConfigRequest): Dto.FeishuConfigResponse

    /**
     * The body is a plain string map, so only the fields placed in it are sent.
     */
    @PUT("/api/documents/{id}")
    suspend fun updateDocument(@Path("id") id: String, @Body body: Map<String, String>): Dto.Document

    /**
     * Returning Response<Unit> means a non-2xx status does not throw, so the caller must check
     * isSuccessful itself.
     */
    @DELETE("/api/documents/{id}")
    suspend fun deleteDocument(@Path("id") id: String): Response<Unit>

    @POST("/api/feishu/events")
    suspend fun feishuEvent(@Body payload: Dto.FeishuEventPayload): Dto.FeishuEventResponse

    @GET("/api/calendar/month")
    suspend fun calendarMonth(@Query("month") month: String): Dto.CalendarMonthResponse

    @GET("/api/calendar/schedules")
    suspend fun calendarSchedules(@Query("date") date: String): Dto.CalendarSchedulesResponse

    @GET("/api/app/feishu-config")
    suspend fun appFeishuConfig(): Dto.AppFeishuConfigResponse

    @PUT("/api/app/feishu-config")
    suspend fun updateAppFeishuConfig(@Body body: Dto.UpdateAppFeishuConfigRequest): Dto.AppFeishuConfigResponse
}
