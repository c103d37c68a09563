/*
 * Drives the app end to end under Robolectric, from adding a document to starting a camera
 * recording. addFrontCamera registers a front camera and AVC and AAC encoders with Robolectric's
 * camera and codec shadows, so CameraX finds hardware. The test grants camera and microphone
 * permissions and stores a camera preset before any UI step. It then adds a document through the
 * library dialog, waits for the prompter screen and opens shooting. Finally it checks that the
 * camera status label appears, that the record capsule turns disabled, and that no camera,
 * recording or microphone error text is shown.
 */
package com.elteren.feishuteleprompter.android.camera

import android.Manifest
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Range
import android.util.Size
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * The qualifiers fix a 411x891 dp xxhdpi screen, so the layout the node lookups run against is the
 * same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ShootingTest {
    /**
     * Order 0 makes this the outer rule, so BackendStubRule is running before the compose rule
     * launches MainActivity and stays up until the activity is torn down.
     */
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Must run before the shooting screen opens, because the camera provider reads the shadow
     * CameraManager and MediaCodecList at that point. It registers the camera under id "1".
     */
    private fun addFrontCamera(context: Context) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        // 270 degrees is the sensor rotation a front camera usually reports, and it feeds
        // CameraX's preview and recording rotation.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
        shadow.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadow.set(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE),
        )
        // The fixed 30–30 range lets a 30 fps preset such as "1080p30" find a constant frame rate.
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
        // 1920x1080 is present so the 1080p preset stored later can resolve to a real output size.
        val sizes = listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480), Size(320, 240))
        shadow.set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().apply {
                // Internal formats: 0x21 is the HAL's BLOB, which backs JPEG.
                for (format in listOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888, 0x21)) {
                    // Every size is added for each of the three formats, giving 12 output entries.
                    sizes.forEach { addOutputSize(format, it) }
                }
            }.build(),
        )
        // The camera is added to the CameraManager shadow of the same context the app uses, so the
        // app's camera lookup sees it.
        Shadow.extract<ShadowCameraManager>(context.getSystemService(CameraManager::class.java)).addCamera("1", characteristics)
        // The encoders CameraX's Recorder asks MediaCodec for.
        val avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        // The audio format is 48 kHz stereo.
        val aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 2)
        for ((name, format) in listOf("c2.test.avc.encoder" to avc, "c2.test.aac.encoder" to aac)) {
            val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
            // An identity check against avc, so only the video encoder gets a Surface input color
            // format and a High profile at level 4.1.
            if (format === avc) {
                capabilities.setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).setProfileLevels(
                    arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel41 }),
                )
            }
            // Each encoder is built with the capabilities just assembled and added to the shadow
            // codec list.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(capabilities.build()).build())
        }
    }

    @Test
    fun shootingFromLibraryDocumentBindsFrontCameraAndStartsASegment() {
        val app = compose.activity.application
        // Permissions are granted before the camera is added and before any UI step, so neither
        // the permission checks nor the camera lookup happen without them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        addFrontCamera(app)
        runBlocking {
            // Written before the UI flow, so the shooting screen reads preset "1080p30" with
            // stabilization off. The label the test later waits for is built from these two
            // values.
            PrompterSettingsStore(app).update { it.copy(cameraQualityPreset = "1080p30", cameraVideoStabilizationEnabled = false) }
        }

        compose.onNodeWithText("添加").performClick()
        // The dialog's title and content fields follow the library's search field.
        val fields = compose.onAllNodes(hasSetTextAction())
        // Counts every node that accepts text. The dialog's two fields are then taken as the last
        // two, so this depends on semantics order.
        val count = fields.fetchSemanticsNodes().size
        fields[count - 2].performTextInput("拍摄稿")
        fields[count - 1].performTextInput("第一句台词。\n第二句台词。")
        compose.onNodeWithText("确定").performClick()
        // Polls for up to 10 s until a node tagged prompterScreen exists, that is, until
        // confirming the dialog has opened the prompter.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("prompterScreen").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("拍摄").performClick()

        // ProcessCameraProvider starts, finds the front camera, resolves its capabilities and binds
        // Preview + VideoCapture to the screen's lifecycle.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("1080p30 · 无防抖").fetchSemanticsNodes().isNotEmpty() }
        // substring = true catches any error message that begins with this text.
        compose.onNodeWithText("摄像头启动失败", substring = true).assertDoesNotExist()

        // Record: prompting starts, then the recorder is asked for a segment. CameraX's Recorder
        // gets no camera frames under Robolectric, so the segment stays Preparing (capsule busy).
        compose.onNodeWithTag("recordCapsule").performClick()
        // Moves the compose test clock forward one second before polling, so time-driven UI steps
        // after the tap can run.
        compose.mainClock.advanceTimeBy(1_000)
        // single() fails if there is not exactly one capsule. The wait ends only once the
        // capsule's semantics carry Disabled.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithTag("recordCapsule").fetchSemanticsNodes().single().config
                .contains(SemanticsProperties.Disabled)
        }
        // Neither a recording failure nor a missing microphone permission may show up while the
        // segment is starting.
        compose.onNodeWithText("录制启动失败", substring = true).assertDoesNotExist()
        compose.onNodeWithText("未授予麦克风权限", substring = true).assertDoesNotExist()
    }
}
