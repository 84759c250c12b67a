package app.photo.description;

import app.image.io.FileManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides PhotoDescriptionStore implementation.
 */
public final class PhotoFileStoreFactory implements Factory<PhotoDescriptionStore> {
    /**
     * ComponentFactory.
     */
    public final PhotoComponentFactory factory;
    /**
     * File manager provider.
     */
    public final Provider<FileManager> fileManagerProvider;
    /**
     * Photo description serializer provider.
     */
    public final Provider<GalleryHelper> serializerProvider;

    /**
     * Creates new PhotoDescriptionStore factory.
     *
     * @param factory ComponentFactory.
     * @param fileManagerProvider File manager provider.
     * @param serializerProvider Photo description serializer provider.
     */
    public PhotoFileStoreFactory(PhotoComponentFactory factory, Provider<FileManager> fileManagerProvider, Provider<GalleryHelper> serializerProvider) {
        // Stored without null checks, so a null factory or provider only fails when get() runs.
        this.factory = factory;
        this.fileManagerProvider = fileManagerProvider;
        this.serializerProvider = serializerProvider;
    }

    @Override
    public PhotoDescriptionStore get() {
        // Each get() asks both providers again and builds a new store; any reuse depends on the
        // providers and whatever wraps this factory.
        return factory.createFileStore(fileManagerProvider.get(), serializerProvider.get());
    }
}
