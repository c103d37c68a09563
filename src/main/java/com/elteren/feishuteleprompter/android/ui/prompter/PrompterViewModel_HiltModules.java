/*
 * Registers PrompterViewModel with Hilt's view model lookup. KeyModule adds its class key to the
 * key set, and BindsModule maps the same lazy class key to the PrompterViewModel instance, typed
 * as a ViewModel.
 */
package com.elteren.feishuteleprompter.android.ui.prompter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PrompterViewModel_HiltModules {
  private PrompterViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
            PrompterViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value itself carries no meaning; only the presence of an entry under this key matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
            PrompterViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(PrompterViewModel vm);
  }
}
