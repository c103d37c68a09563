/*
 * Injects the floating teleprompter service's dependencies. componentManager() creates its
 * ServiceComponentManager lazily, once, under a lock. generatedComponent() reads the component
 * from it, and inject() casts that component to the service's injector and fills in the subclass's
 * fields. onCreate has to reach inject() before super.onCreate(), so a subclass that overrides
 * onCreate must call super first, as @CallSuper marks.
 */
package com.elteren.feishuteleprompter.android.floating;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of the @AndroidEntryPoint service: onCreate builds the service component under the
 * application's SingletonC and injects the subclass's fields before its own onCreate body runs.
 */
public abstract class Hilt_FloatingTeleprompterService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that a manager created under the lock is fully visible to threads that read it
   * without taking the lock.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * After the first call, inject() does nothing, so a second onCreate never injects the fields
   * twice.
   */
  private boolean injected = false;

  Hilt_FloatingTeleprompterService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The lock is taken only while the manager is still null, and the second check inside it stops
    // two racing callers from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the injection call, so any inject() that runs during injection
      // returns at once.
      injected = true;
      ((FloatingTeleprompterService_GeneratedInjector) this.generatedComponent()).injectFloatingTeleprompterService(UnsafeCasts.<FloatingTeleprompterService>unsafeCast(this));
    }
  }
}
