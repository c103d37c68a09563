/*
 * Exposes the constant from KeyModule.provide as a Factory, with one instance shared through a
 * lazily loaded holder.
 */
package com.elteren.feishuteleprompter.android.ui.prompter;

import dagger.internal.Factory;

public final class PrompterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrompterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrompterViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays creating the single instance until create first touches it, relying on class
   * initialisation being thread-safe.
   */
  private static final class InstanceHolder {
    static final PrompterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrompterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
