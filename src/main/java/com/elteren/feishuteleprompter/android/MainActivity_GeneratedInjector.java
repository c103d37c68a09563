/*
 * Entry point through which a component injects a MainActivity's dependencies.
 */
package com.elteren.feishuteleprompter.android;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
