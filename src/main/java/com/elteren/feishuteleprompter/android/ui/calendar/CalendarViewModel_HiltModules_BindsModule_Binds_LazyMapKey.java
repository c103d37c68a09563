package com.elteren.feishuteleprompter.android.ui.calendar;

// Holds the class name used as the lazy map key for BindsModule.binds.
public final class CalendarViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name for the key lookup.
   */
  public static String lazyClassKeyName = "com.elteren.feishuteleprompter.android.ui.calendar.CalendarViewModel";

  static CalendarViewModel keepFieldType;
}
