/*
 * Supplies a PhotoTaskFactory on each get by fetching an image source from the provider and
 * passing it to the creator, so every call yields a new factory.
 */
package app.gallery.photo.task;

import dagger.internal.Factory;
import javax.inject.Provider;
import app.photo.description.ImageSource;

public final class PhotoTaskCreatorProvider implements Factory<PhotoTaskFactory> {
    public final PhotoTaskCreator factory;
    public final Provider<ImageSource> managerProv;

    public PhotoTaskCreatorProvider(
            final PhotoTaskCreator factory,
            final Provider<ImageSource> managerProv) {
        this.factory = factory;
        this.managerProv = managerProv;
    }

    @Override
    public PhotoTaskFactory get() {
        return factory.createTaskFactory(managerProv.get());
    }
}
