/*
 * Top-level navigation tabs, each pairing a route to navigate to, a title string resource and a
 * predicate that tests whether a NavDestination belongs to that tab.
 */
package com.elteren.feishuteleprompter.android

import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute

sealed class TopLevelDestination(
    val route: Any,
    val titleRes: Int,
    val isSelected: (NavDestination) -> Boolean,
) {
    data object Library : TopLevelDestination(
        route = LibraryRoute,
        titleRes = R.string.nav_library,
        isSelected = { it.hasRoute(LibraryRoute::class) },
    )

    /**
     * The route uses CalendarRoute's default arguments, but selection matches any CalendarRoute by
     * class, whatever its arguments.
     */
    data object MyCalendar : TopLevelDestination(
        route = CalendarRoute(),
        titleRes = R.string.nav_calendar,
        isSelected = { it.hasRoute(CalendarRoute::class) },
    )
}
