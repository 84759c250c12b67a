package app.photo.description;

import app.log.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides photo description serializer.
 */
public final class PhotoSerializerFactory implements Factory<GalleryHelper> {
    /**
     * ComponentFactory.
     */
    public final PhotoComponentFactory factory;
    /**
     * Logger provider.
     */
    public final Provider<Logger> loggerProvider;

    /**
     * Creates new photo description serializer factory.
     *
     * @param factory ComponentFactory.
     * @param loggerProvider Logger provider.
     */
    public PhotoSerializerFactory(PhotoComponentFactory factory, Provider<Logger> loggerProvider) {
        this.factory = factory;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public GalleryHelper get() {
        // Builds a new serializer on every call, pulling the logger each time. A null logger fails
        // here, not when this factory is constructed.
        return factory.createSerializer(loggerProvider.get());
    }
}
