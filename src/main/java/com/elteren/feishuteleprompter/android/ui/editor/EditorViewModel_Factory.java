/*
 * Builds EditorViewModel instances for Dagger from a SavedStateHandle and a DocumentRepository.
 * Each get() call takes one value from each provider and passes them to newInstance, which calls
 * the constructor. create only wraps the two providers, while newInstance can be used directly
 * when both arguments are already at hand.
 */
package com.elteren.feishuteleprompter.android.ui.editor;

import androidx.lifecycle.SavedStateHandle;

import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository;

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
public final class EditorViewModel_Factory implements Factory<EditorViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DocumentRepository> repositoryProvider;

  public EditorViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DocumentRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // Builds a new EditorViewModel on every call, reading the saved state handle before the
  // repository, in the constructor's argument order.
  @Override
  public EditorViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static EditorViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DocumentRepository> repositoryProvider) {
    return new EditorViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static EditorViewModel newInstance(SavedStateHandle savedStateHandle,
      DocumentRepository repository) {
    return new EditorViewModel(savedStateHandle, repository);
  }
}
