package com.elteren.feishuteleprompter.android.ui.library;

// Holds the class name used as the lazy map key for KeyModule.provide.
public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name for the key lookup.
   */
  public static String lazyClassKeyName = "com.elteren.feishuteleprompter.android.ui.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
