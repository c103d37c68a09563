package com.elteren.feishuteleprompter.android.ui.editor;

// Holds the class name used as the lazy map key for KeyModule.provide.
public final class EditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name for the key lookup.
   */
  public static String lazyClassKeyName = "com.elteren.feishuteleprompter.android.ui.editor.EditorViewModel";

  static EditorViewModel keepFieldType;
}
