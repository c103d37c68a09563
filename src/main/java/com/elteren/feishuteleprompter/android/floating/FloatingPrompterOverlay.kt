/*
 * Draws a floating teleprompter panel in Compose: a lazy list with one item per script line, an
 * optional horizontal guide bar, status labels and a countdown number. Scrolling has two modes. In
 * constant-speed mode an effect scrolls a fixed number of pixels every 16 ms while playing. In
 * AI-follow mode an effect aligns the row holding the speech cursor with the guide. The follow
 * effect depends on the active line's text layout, which that line's onTextLayout callback stores
 * in shared state. Each line is built as an annotated string with superscript pronunciations
 * placed before their words and already-read characters recoloured.
 */
package com.elteren.feishuteleprompter.android.floating

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit
import com.elteren.feishuteleprompter.android.domain.follow.AnnotatedScriptLine
import com.elteren.feishuteleprompter.android.domain.follow.ScrollMode
import com.elteren.feishuteleprompter.android.domain.follow.SpeechTrackingService
import kotlinx.coroutines.delay
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.runtime.withFrameNanos
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
fun FloatingPrompterOverlay(
  state: FloatingPrompterState,
  speechTrackingService: SpeechTrackingService,
  actions: FloatingPrompterActions,
) {
  val cursor by speechTrackingService.cursor.collectAsState()
  val scrollTarget by speechTrackingService.scrollTarget.collectAsState()
  val listState = rememberLazyListState()
  val density = LocalDensity.current
  // Holds the layout of the active line paired with its index. The active line's onTextLayout
  // writes it, and the follow effect reads it and restarts whenever it changes.
  var activeLineTextLayout by remember { mutableStateOf<Pair<Int, TextLayoutResult>?>(null) }
  // In AI follow the cursor's paragraph takes precedence over state.activeLine. Clamping keeps the
  // index valid, and with no lines the range collapses to 0..0.
  val activeLine = (if (state.scrollMode == ScrollMode.AI_FOLLOW) cursor?.paragraphIndex ?: state.activeLine else state.activeLine).coerceIn(0, max(state.lines.size - 1, 0))
  // For example, a setting of 80 gives 33.6 sp, 40 gives 16.8 and is raised to 24, and 120 gives
  // 50.4 and is capped at 46.
  val baseFontSize = (state.settings.fontSize.toFloat() * FLOATING_FONT_SCALE).coerceIn(MIN_FLOATING_FONT_SP, MAX_FLOATING_FONT_SP)
  val lineHeightMultiplier = state.settings.lineHeight.toFloat().coerceIn(1.0f, 1.12f)
  // The line height is at least 2 sp above the font size. At 24 sp with a multiplier of 1.0 it
  // becomes 26 sp rather than 24 sp.
  val baseLineHeight = (lineHeightMultiplier * baseFontSize).coerceAtLeast(baseFontSize + 2f)
  // eyeGuideY is read as dp, clamped to 8..82 dp and converted to whole pixels.
  val guideTopPadding = with(density) { state.settings.eyeGuideY.toFloat().coerceIn(8f, 82f).dp.roundToPx() }
  // The guide never sits closer to the top than two line heights.
  val guideAlignmentPx = max(guideTopPadding, with(density) { (baseLineHeight.sp.toPx() * 2f).roundToInt() })
  // Converted back to dp so the list's top padding and the guide bar share the same offset.
  val guideAlignmentPadding = with(density) { guideAlignmentPx.toDp() }

  // The while condition reads the state captured at launch. A change to isPlaying stops the loop
  // by cancelling and restarting the effect through its key.
  LaunchedEffect(state.isPlaying, state.scrollMode, state.settings.speed, state.lines.size) {
    if (state.scrollMode != ScrollMode.CONSTANT_SPEED || !state.isPlaying || state.lines.isEmpty()) return@LaunchedEffect
    // Speed 180 gives 1.45 px per tick, about 87 px/s at 16 ms ticks. Speed 60 gives about 0.48 px
    // per tick, which the minimum raises to 0.7.
    val basePxPerTick = state.settings.speed.toFloat() / 180f * 1.45f
    val minDelta = 0.7f
    val pxPerTick = max(minDelta, basePxPerTick)
    while (state.isPlaying) {
      // At the end of the list the effect either jumps back to the first line or pauses playback
      // and leaves the loop.
      if (!listState.canScrollForward) {
        if (state.settings.loopEnabled) listState.scrollToItem(0) else {
          actions.pausePlayback()
          break
        }
      } else {
        listState.scrollBy(pxPerTick)
      }
      delay(16)
    }
  }

  LaunchedEffect(scrollTarget?.line, cursor?.paragraphIndex, cursor?.charIndex, state.scrollMode, state.lines.size, guideAlignmentPx, activeLineTextLayout) {
    if (state.scrollMode != ScrollMode.AI_FOLLOW || state.lines.isEmpty()) return@LaunchedEffect
    // The line is chosen in priority order: the scroll target's line, then the cursor's paragraph,
    // then the stored active line.
    val lineIndex = (scrollTarget?.line ?: cursor?.paragraphIndex ?: state.activeLine).coerceIn(0, state.lines.lastIndex)
    // Item and line indices match because the list holds exactly one item per line and nothing
    // else.
    val listItemIndex = lineIndex
    if (listState.layoutInfo.visibleItemsInfo.none { it.index == listItemIndex }) {
      listState.scrollToItem(listItemIndex)
      // Waits one frame so layoutInfo reflects the jump before the item lookup that follows.
      withFrameNanos { }
    }
    // If the item still isn't laid out, the effect gives up until a key changes.
    val currentItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == listItemIndex } ?: return@LaunchedEffect
    // A layout recorded for a different line is ignored, and one line height is used instead.
    val layout = activeLineTextLayout?.takeIf { it.first == lineIndex }?.second
    // The +1 counts the character under the cursor as read. For example, a cursor at charIndex 4
    // gives 5, and a cursor in another paragraph gives 0.
    val syncCharIndex = (cursor?.takeIf { it.paragraphIndex == lineIndex }?.charIndex?.plus(1) ?: 0).coerceIn(0, state.lines[lineIndex].length)
    // The laid-out text also holds each pronunciation placed before its word, so those before the
    // cursor move its offset on.
    val layoutCharIndex = syncCharIndex + (state.annotatedLines.getOrNull(lineIndex)?.pronunciations?.filter { it.start <= syncCharIndex }?.sumOf { it.text.length } ?: 0)
    // Bring the bottom of the visual row holding the cursor onto the guide line.
    val rowBottom = layout?.let { textLayout ->
      val row = textLayout.getLineForOffset(layoutCharIndex).coerceIn(0, max(textLayout.lineCount - 1, 0))
      // This is the row's bottom in pixels, measured from the top of the text. For example, 5 read
      // characters plus an earlier pronunciation of length 3 look up offset 8.
      textLayout.getLineBottom(row)
    } ?: with(density) { baseLineHeight.sp.toPx() }
    // Item offsets count from below the list's top padding; viewportStartOffset (minus that
    // padding) turns them into distances from the panel's top, where the guide is measured from.
    val currentRowBottom = currentItem.offset - listState.layoutInfo.viewportStartOffset + rowBottom
    // For example, an item offset of 40, a viewportStartOffset of -150 and a rowBottom of 60 give
    // 250. With the guide at 150 px, the list scrolls forward by 100 px.
    val deltaToCurrentRow = currentRowBottom - guideAlignmentPx
    // A 2 px dead band avoids tiny animations when the row already sits on the guide.
    if (abs(deltaToCurrentRow) > 2f) listState.animateScrollBy(deltaToCurrentRow)
  }

  // Double tap calls openAppAndClose. Pan is rounded to whole pixels and passed to transformBy
  // together with the zoom factor. These modifiers sit outside the mirrored box, so pan directions
  // are never flipped.
  Surface(
    modifier = Modifier.fillMaxSize()
      .pointerInput(Unit) { detectTapGestures(onDoubleTap = { actions.openAppAndClose() }) }
      .pointerInput(Unit) { detectTransformGestures { _, pan, zoom, _ -> actions.transformBy(pan.x.roundToInt(), pan.y.roundToInt(), zoom) } },
    shape = RoundedCornerShape(18.dp),
    color = FloatingPanelFill,
    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.18f)),
  ) {
    // When mirroring is on, a negative scaleX flips everything inside the padded box horizontally.
    Box(modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp).graphicsLayer(scaleX = if (state.settings.mirrored) -1f else 1f)) {
      // Loading wins over error, and error wins over an empty script.
      when {
        state.isLoading -> CenterLabel("加载中...")
        state.error != null -> CenterLabel(state.error)
        state.lines.isEmpty() -> CenterLabel("文稿没有可提词内容")
        else -> {
          BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            LazyColumn(
              state = listState,
              modifier = Modifier.fillMaxSize(),
              contentPadding = PaddingValues(top = guideAlignmentPadding, bottom = maxHeight),
            ) {
              itemsIndexed(state.lines) { index, line ->
                val textColor = textColorForKey(state.settings.textColorKey)
                // In AI follow, lines above the active one count as read and the active one up to the cursor.
                val progressChars = when {
                  // Outside AI follow nothing is shown as read, and neither are lines below the
                  // active one.
                  state.scrollMode != ScrollMode.AI_FOLLOW || index > activeLine -> 0
                  index < activeLine -> line.length
                  else -> cursor?.takeIf { it.paragraphIndex == index }?.charIndex?.plus(1) ?: 0
                }
                // Only the active line records its layout, which is the one the follow effect
                // needs.
                Text(
                  text = buildFloatingLineText(
                    line = state.annotatedLines.getOrNull(index) ?: AnnotatedScriptLine(line, line),
                    progressChars = progressChars,
                    baseColor = textColor,
                    pronunciationColor = textColor.copy(alpha = 0.7f),
                    pronunciationFontSize = (baseFontSize * 0.45f).sp,
                  ),
                  color = textColor,
                  fontSize = baseFontSize.sp,
                  lineHeight = baseLineHeight.sp,
                  onTextLayout = { if (index == activeLine) activeLineTextLayout = index to it },
                )
              }
            }
          }
          // The bar uses the same top offset as the list padding, so it marks the row bottom the
          // follow effect aims for.
          if (state.settings.eyeGuideEnabled) {
            Box(
              modifier = Modifier.align(Alignment.TopCenter)
                .padding(top = guideAlignmentPadding)
                .fillMaxWidth()
                .height(1.5.dp)
                .background(Color(0xFFFF3B1F).copy(alpha = 0.94f))
            )
          }
        }
      }
      // The countdown overlays whichever content state is showing. Its size is 24% of the panel's
      // shorter side, reused as sp, so 300 dp gives 72 sp.
      state.countdownRemaining?.let { remain ->
        BoxWithConstraints(modifier = Modifier.fillMaxSize().align(Alignment.Center), contentAlignment = Alignment.Center) {
          Text(text = remain.toString(), style = MaterialTheme.typography.headlineMedium.copy(fontSize = (minOf(maxWidth, maxHeight) * 0.24f).value.sp, fontWeight = FontWeight.Bold), color = Color.White.copy(alpha = 0.98f))
        }
      }
    }
  }
}

@Composable
private fun CenterLabel(text: String) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    Text(text = text, color = Color.White.copy(alpha = 0.74f), fontSize = 14.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(20.dp))
  }
}

/**
 * The pronunciations are walked in list order with a position in displayText. Plain text up to
 * each start is appended, then the superscript reading, then the word it covers. For example,
 * "ABCDE" with a reading "xy" over 1..3 yields "A", "xy", "BC", "DE". Progress counts positions in
 * displayText only, so readings are never coloured as read.
 */
private fun buildFloatingLineText(
  line: AnnotatedScriptLine,
  progressChars: Int,
  baseColor: Color,
  pronunciationColor: Color,
  pronunciationFontSize: TextUnit,
): AnnotatedString = buildAnnotatedString {
  val text = line.displayText
  var cursor = 0
  line.pronunciations.forEach { pronunciation ->
    val start = pronunciation.start.coerceIn(0, text.length)
    val end = pronunciation.end.coerceIn(start, text.length)
    if (start > cursor) appendColoredProgress(text.substring(cursor, start), cursor, progressChars, baseColor)
    withStyle(SpanStyle(color = pronunciationColor, fontSize = pronunciationFontSize, baselineShift = BaselineShift.Superscript)) { append(pronunciation.text) }
    appendColoredProgress(text.substring(start, end), start, progressChars, baseColor)
    cursor = end
  }
  if (cursor < text.length) appendColoredProgress(text.substring(cursor), cursor, progressChars, baseColor)
}

/**
 * globalStart is the segment's offset within displayText. For example, segment "DE" at offset 3
 * with progressChars 4 colours "D" as read and "E" in the base colour.
 */
private fun AnnotatedString.Builder.appendColoredProgress(value: String, globalStart: Int, progressChars: Int, baseColor: Color) {
  if (value.isEmpty()) return
  val progress = (progressChars - globalStart).coerceIn(0, value.length)
  if (progress > 0) withStyle(SpanStyle(color = FloatingProgressColor)) { append(value.take(progress)) }
  if (progress < value.length) withStyle(SpanStyle(color = baseColor)) { append(value.drop(progress)) }
}

/**
 * Any unknown key falls back to the light default.
 */
private fun textColorForKey(key: String): Color = when (key) {
  "red" -> Color(0xFFFF3B1F)
  "yellow" -> Color(0xFFFFE066)
  "green" -> Color(0xFF32D583)
  "black" -> Color(0xFF111111)
  else -> Color(0xFFEDEDED)
}

/**
 * The lower and upper bounds apply to the scaled font size in sp.
 */
private const val MIN_FLOATING_FONT_SP = 24f
private const val MAX_FLOATING_FONT_SP = 46f
private const val FLOATING_FONT_SCALE = 0.42f
private val FloatingPanelFill = Color(0x94151515)
/**
 * This colour marks characters already read in AI-follow mode.
 */
private val FloatingProgressColor = Color(0xFF7EA6FF)
