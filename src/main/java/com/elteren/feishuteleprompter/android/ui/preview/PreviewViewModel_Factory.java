/*
 * Builds PreviewViewModel instances for Dagger from a Context and a RecordingAssetDao. Each get()
 * call takes one value from each provider and hands both to newInstance, which calls the
 * constructor. create only wraps the providers, and newInstance serves callers that already hold
 * both arguments.
 */
package com.elteren.feishuteleprompter.android.ui.preview;

import android.content.Context;

import com.elteren.feishuteleprompter.android.data.local.db.RecordingAssetDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
})
public final class PreviewViewModel_Factory implements Factory<PreviewViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<RecordingAssetDao> recordingAssetDaoProvider;

  public PreviewViewModel_Factory(Provider<Context> contextProvider,
      Provider<RecordingAssetDao> recordingAssetDaoProvider) {
    this.contextProvider = contextProvider;
    this.recordingAssetDaoProvider = recordingAssetDaoProvider;
  }

  // Builds a new PreviewViewModel on every call, reading the Context before the DAO, in the
  // constructor's argument order.
  @Override
  public PreviewViewModel get() {
    return newInstance(contextProvider.get(), recordingAssetDaoProvider.get());
  }

  public static PreviewViewModel_Factory create(Provider<Context> contextProvider,
      Provider<RecordingAssetDao> recordingAssetDaoProvider) {
    return new PreviewViewModel_Factory(contextProvider, recordingAssetDaoProvider);
  }

  public static PreviewViewModel newInstance(Context context,
      RecordingAssetDao recordingAssetDao) {
    return new PreviewViewModel(context, recordingAssetDao);
  }
}
