/*
 * Builds the app's root screen: a Scaffold whose bottom tab bar is hidden on the prompter and
 * preview screens, around a NavHost that maps typed route objects to screens. Screens receive
 * navigation lambdas rather than the controller; the library and calendar open documents in the
 * prompter, and the prompter opens the editor or preview, while back, close and save actions pop
 * the stack. MainApp and the bottom bar both observe the same NavController back stack, so the
 * bar's visibility and selection follow the top entry. Tab taps go through navigateTopLevel so tab
 * back stacks are saved and restored.
 */
package com.elteren.feishuteleprompter.android

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.elteren.feishuteleprompter.android.ui.calendar.CalendarScreen
import com.elteren.feishuteleprompter.android.ui.editor.EditorScreen
import com.elteren.feishuteleprompter.android.ui.library.LibraryScreen
import com.elteren.feishuteleprompter.android.ui.preview.PreviewScreen
import com.elteren.feishuteleprompter.android.ui.prompter.PrompterScreen

@Composable
fun MainApp() {
    // Remembered across recompositions and passed to the bottom bar, so both read one back stack.
    val navController = rememberNavController()
    // Observing the back stack as state recomposes MainApp when the top entry changes; while
    // destination is null, both checks compare null with true and the bar is shown.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination
    // The prompter and preview screens are shown without the bottom bar.
    val showBottomBar = currentDestination?.hasRoute<PrompterRoute>() != true &&
        currentDestination?.hasRoute<PreviewRoute>() != true

    // Zero content insets keep Scaffold from adding system-bar insets to innerPadding; the bottom
    // bar applies navigationBarsPadding itself.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (showBottomBar) {
                MainBottomBar(navController = navController)
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = LibraryRoute,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // LibraryRoute is the start destination, which navigateTopLevel pops up to when
            // switching tabs.
            composable<LibraryRoute> {
                LibraryScreen(
                    onCreateDocument = { documentId ->
                        navController.navigate(PrompterRoute(documentId))
                    },
                    onOpenCalendarSettings = {
                        navController.navigate(CalendarRoute(openFeishuSettings = true))
                    },
                )
            }
            // openFeishuSettings is read from the route; the library's settings callback navigates
            // here with it set to true.
            composable<CalendarRoute> { backStackEntry ->
                val route = backStackEntry.toRoute<CalendarRoute>()
                CalendarScreen(
                    autoShowFeishuConfig = route.openFeishuSettings,
                    onBackToLibrary = {
                        navController.popBackStack()
                    },
                    onOpenDocument = { documentId ->
                        navController.navigate(PrompterRoute(documentId))
                    },
                )
            }
            // Both back and save pop this entry, returning to whichever screen pushed the editor.
            composable<EditorRoute> { backStackEntry ->
                val route = backStackEntry.toRoute<EditorRoute>()
                EditorScreen(
                    documentId = route.documentId,
                    onBack = {
                        navController.popBackStack()
                    },
                    onSaved = {
                        navController.popBackStack()
                    },
                )
            }
            composable<PrompterRoute> {
                PrompterScreen(
                    onClose = {
                        navController.popBackStack()
                    },
                    onEdit = { documentId ->
                        navController.navigate(EditorRoute(documentId))
                    },
                    onPreview = { contentUri, modeTitle ->
                        navController.navigate(
                            PreviewRoute(
                                uri = Uri.encode(contentUri.toString()),
                                modeTitle = Uri.encode(modeTitle),
                            ),
                        )
                    },
                )
            }
            // Decoding here reverses the encoding in the prompter's onPreview; dropping either
            // side would hand PreviewScreen a percent-encoded or broken string.
            composable<PreviewRoute> { backStackEntry ->
                val route = backStackEntry.toRoute<PreviewRoute>()
                PreviewScreen(
                    uri = Uri.decode(route.uri),
                    modeTitle = Uri.decode(route.modeTitle),
                    onBack = { navController.popBackStack() },
                )
            }
        }
    }
}

/**
 * Draws one icon button per entry of topLevelDestinations and tints the one whose isSelected
 * matches the current destination.
 */
@Composable
private fun MainBottomBar(
    navController: NavController,
) {
    // Collects its own back-stack state so the highlight updates on navigation without MainApp
    // passing the destination down.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(thickness = 1.dp, color = Color(0xFFE8E8E8))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            topLevelDestinations.forEach { destination ->
                val selected = currentDestination != null && destination.isSelected(currentDestination)
                // The whole 72 by 36 dp box is the touch target, larger than the icon inside it.
                Box(
                    modifier = Modifier
                        .size(width = 72.dp, height = 36.dp)
                        .clickable {
                            // Tapping the tab that is already current still navigates;
                            // launchSingleTop stops a duplicate entry being pushed.
                            navigateTopLevel(navController, destination.route)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = when (destination) {
                            // The library icon is drawn at 27 dp and the calendar icon at 25 dp.
                            TopLevelDestination.Library -> HomeNavIcons.pulse
                            TopLevelDestination.MyCalendar -> Icons.Outlined.PersonOutline
                        },
                        contentDescription = stringResource(destination.titleRes),
                        modifier = Modifier.size(if (destination == TopLevelDestination.Library) 27.dp else 25.dp),
                        tint = if (selected) Color.Black else Color(0xFF676767),
                    )
                }
            }
        }
    }
}

// Switches tabs while keeping each tab's back stack state.
private fun navigateTopLevel(navController: NavController, route: Any) {
    navController.navigate(route) {
        // Pops every entry above the start destination and saves their state, so the stack holds
        // the start destination plus the chosen tab's entries.
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        // Keeps a second copy of the target off the stack when it is already on top.
        launchSingleTop = true
        // Restores entries that were saved when the user last left the target tab.
        restoreState = true
    }
}

/**
 * List order sets the left-to-right order of the tab buttons.
 */
private val topLevelDestinations = listOf(
    TopLevelDestination.Library,
    TopLevelDestination.MyCalendar,
)
