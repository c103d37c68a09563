/*
 * Builds PrompterViewModel instances for Dagger. The constructor stores one Provider per
 * dependency, and get pulls a value from each provider and passes them to newInstance, which calls
 * the view model constructor. create is the static entry point that wires in the five providers,
 * while newInstance can also be called directly with dependencies already in hand.
 */
package com.elteren.feishuteleprompter.android.ui.prompter;

import androidx.lifecycle.SavedStateHandle;

import com.elteren.feishuteleprompter.android.camera.CameraRecordingManager;
import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore;
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository;
import com.elteren.feishuteleprompter.android.domain.follow.SpeechTrackingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PrompterViewModel_Factory implements Factory<PrompterViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DocumentRepository> repositoryProvider;

  private final Provider<PrompterSettingsStore> settingsStoreProvider;

  private final Provider<SpeechTrackingService> speechTrackingServiceProvider;

  private final Provider<CameraRecordingManager> cameraRecordingManagerProvider;

  public PrompterViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DocumentRepository> repositoryProvider,
      Provider<PrompterSettingsStore> settingsStoreProvider,
      Provider<SpeechTrackingService> speechTrackingServiceProvider,
      Provider<CameraRecordingManager> cameraRecordingManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.speechTrackingServiceProvider = speechTrackingServiceProvider;
    this.cameraRecordingManagerProvider = cameraRecordingManagerProvider;
  }

  @Override
  public PrompterViewModel get() {
    // Each call asks all five providers again and builds a new view model, so whether dependencies
    // are reused depends on how each provider is scoped, not on this factory.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), settingsStoreProvider.get(), speechTrackingServiceProvider.get(), cameraRecordingManagerProvider.get());
  }

  public static PrompterViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DocumentRepository> repositoryProvider,
      Provider<PrompterSettingsStore> settingsStoreProvider,
      Provider<SpeechTrackingService> speechTrackingServiceProvider,
      Provider<CameraRecordingManager> cameraRecordingManagerProvider) {
    // Only wraps the providers in a new factory; no provider is called here, so building the
    // dependencies waits until get.
    return new PrompterViewModel_Factory(savedStateHandleProvider, repositoryProvider, settingsStoreProvider, speechTrackingServiceProvider, cameraRecordingManagerProvider);
  }

  public static PrompterViewModel newInstance(SavedStateHandle savedStateHandle,
      DocumentRepository repository, PrompterSettingsStore settingsStore,
      SpeechTrackingService speechTrackingService,
      CameraRecordingManager cameraRecordingManager) {
    // Arguments go in the PrompterViewModel constructor's order: saved state, repository, settings
    // store, speech tracker, then camera manager.
    return new PrompterViewModel(savedStateHandle, repository, settingsStore, speechTrackingService, cameraRecordingManager);
  }
}
