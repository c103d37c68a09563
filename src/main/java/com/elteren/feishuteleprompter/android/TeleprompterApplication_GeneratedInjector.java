/*
 * Entry point through which SingletonC injects a TeleprompterApplication's dependencies.
 */
package com.elteren.feishuteleprompter.android;

public interface TeleprompterApplication_GeneratedInjector {
  void injectTeleprompterApplication(TeleprompterApplication teleprompterApplication);
}
