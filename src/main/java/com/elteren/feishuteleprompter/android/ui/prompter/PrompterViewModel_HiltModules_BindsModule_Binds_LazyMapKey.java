/*
 * Holds the class name string used as the lazy map key for the BindsModule binding.
 */
package com.elteren.feishuteleprompter.android.ui.prompter;

public final class PrompterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.elteren.feishuteleprompter.android.ui.prompter.PrompterViewModel";

  static PrompterViewModel keepFieldType;
}
