/*
 * Wraps content in MaterialTheme with a color scheme built from the palette colors, plus the
 * shared Typography. Both values of darkTheme apply the same scheme, since the light scheme is the
 * dark one.
 */
package com.elteren.feishuteleprompter.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Maps palette colors onto Material roles: Selected is primary, LocalAccent is tertiary and
 * TrashTint is error. The primary and tertiary containers are their accent at 22% and 15% alpha,
 * and their content color is the full accent.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Selected,
    onPrimary = Background,
    primaryContainer = Selected.copy(alpha = 0.22f),
    onPrimaryContainer = Selected,
    secondary = SecondaryText,
    onSecondary = Background,
    secondaryContainer = CardBackground,
    onSecondaryContainer = SecondaryText,
    tertiary = LocalAccent,
    onTertiary = Background,
    tertiaryContainer = LocalAccent.copy(alpha = 0.15f),
    onTertiaryContainer = LocalAccent,
    background = Background,
    onBackground = PrimaryText,
    surface = CardBackground,
    onSurface = PrimaryText,
    surfaceVariant = SearchBackground,
    onSurfaceVariant = SecondaryText,
    error = TrashTint,
    onError = Color.White,
    outline = Outline
)

// The app only ships a dark palette; the light scheme reuses it.
private val LightColorScheme = DarkColorScheme

@Composable
fun FeishuTeleprompterTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    // Typography sets only bodyLarge, so every other Material text style keeps the library
    // default.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

/** Text fields of the light home screens: dark text on the soft fill, no indicator line. */
@Composable
fun homeTextFieldColors() = TextFieldDefaults.colors(
    focusedTextColor = HomeText,
    unfocusedTextColor = HomeText,
    focusedContainerColor = HomeSoftFill,
    unfocusedContainerColor = HomeSoftFill,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
)
