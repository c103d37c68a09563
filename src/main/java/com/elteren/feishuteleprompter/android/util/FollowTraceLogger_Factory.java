/*
 * Builds FollowTraceLogger instances from an injected Context. get fetches the context from the
 * provider on each call and hands it to newInstance, while create only wraps the provider.
 */
package com.elteren.feishuteleprompter.android.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FollowTraceLogger_Factory implements Factory<FollowTraceLogger> {
  private final Provider<Context> contextProvider;

  public FollowTraceLogger_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FollowTraceLogger get() {
    return newInstance(contextProvider.get());
  }

  public static FollowTraceLogger_Factory create(Provider<Context> contextProvider) {
    return new FollowTraceLogger_Factory(contextProvider);
  }

  public static FollowTraceLogger newInstance(Context context) {
    // Can be called directly when a Context is already at hand, skipping the provider.
    return new FollowTraceLogger(context);
  }
}
