/*
 * Declares the hook through which FloatingTeleprompterService receives its injected members.
 */
package com.elteren.feishuteleprompter.android.floating;

public interface FloatingTeleprompterService_GeneratedInjector {
  void injectFloatingTeleprompterService(FloatingTeleprompterService floatingTeleprompterService);
}
