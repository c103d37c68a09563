/*
 * Fills the three injected fields of FloatingTeleprompterService from Dagger providers. The
 * constructor keeps one Provider per dependency. injectMembers asks each provider for a value and
 * passes it to the matching static setter, which writes straight into the service's field. The
 * static setters can also be called on their own to set a single field without going through the
 * providers.
 */
package com.elteren.feishuteleprompter.android.floating;

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore;
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository;
import com.elteren.feishuteleprompter.android.domain.follow.SpeechTrackingService;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
})
public final class FloatingTeleprompterService_MembersInjector implements MembersInjector<FloatingTeleprompterService> {
  // Supplies the DocumentRepository, and get() is called on it once per injectMembers call.
  private final Provider<DocumentRepository> repositoryProvider;

  private final Provider<PrompterSettingsStore> settingsStoreProvider;

  private final Provider<SpeechTrackingService> speechTrackingServiceProvider;

  public FloatingTeleprompterService_MembersInjector(
      Provider<DocumentRepository> repositoryProvider,
      Provider<PrompterSettingsStore> settingsStoreProvider,
      Provider<SpeechTrackingService> speechTrackingServiceProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.speechTrackingServiceProvider = speechTrackingServiceProvider;
  }

  public static MembersInjector<FloatingTeleprompterService> create(
      Provider<DocumentRepository> repositoryProvider,
      Provider<PrompterSettingsStore> settingsStoreProvider,
      Provider<SpeechTrackingService> speechTrackingServiceProvider) {
    return new FloatingTeleprompterService_MembersInjector(repositoryProvider, settingsStoreProvider, speechTrackingServiceProvider);
  }

  // Reads and assigns the repository first, then the settings store, then the speech tracking
  // service, each before the next provider is asked. If a provider throws, the fields after it
  // stay unset.
  @Override
  public void injectMembers(FloatingTeleprompterService instance) {
    injectRepository(instance, repositoryProvider.get());
    injectSettingsStore(instance, settingsStoreProvider.get());
    injectSpeechTrackingService(instance, speechTrackingServiceProvider.get());
  }

  // Assigns the field directly, so the field must not be private and must be reachable from this
  // package. No null check is made.
  public static void injectRepository(FloatingTeleprompterService instance,
      DocumentRepository repository) {
    instance.repository = repository;
  }

  public static void injectSettingsStore(FloatingTeleprompterService instance,
      PrompterSettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }

  public static void injectSpeechTrackingService(FloatingTeleprompterService instance,
      SpeechTrackingService speechTrackingService) {
    instance.speechTrackingService = speechTrackingService;
  }
}
