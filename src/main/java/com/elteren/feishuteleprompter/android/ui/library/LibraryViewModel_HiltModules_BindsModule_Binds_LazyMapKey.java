package com.elteren.feishuteleprompter.android.ui.library;

// Holds the class name used as the lazy map key for BindsModule.binds.
public final class LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name for the key lookup.
   */
  public static String lazyClassKeyName = "com.elteren.feishuteleprompter.android.ui.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
