package com.elteren.feishuteleprompter.android.ui.editor;

// Holds the class name used as the lazy map key for BindsModule.binds.
public final class EditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified name for the key lookup.
   */
  public static String lazyClassKeyName = "com.elteren.feishuteleprompter.android.ui.editor.EditorViewModel";

  static EditorViewModel keepFieldType;
}
