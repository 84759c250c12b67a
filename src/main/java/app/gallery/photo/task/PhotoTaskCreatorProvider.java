package app.gallery.photo.task;

import app.photo.description.ImageSource;

public final class PhotoTaskCreatorProvider implements c.b.a_2<PhotoTaskFactory> {
    public final PhotoTaskCreator factory;
    public final e.a.a_2<ImageSource> managerProv;

    public PhotoTaskCreatorProvider(
            final PhotoTaskCreator factory,
            final e.a.a_2<ImageSource> managerProv) {
        this.factory = factory;
        this.managerProv = managerProv;
    }

    @Override
    public PhotoTaskFactory get() {
        // Gets a manager from managerProv and builds a new factory on every call; nothing is
        // cached.
        return factory.createTaskFactory(managerProv.get());
    }
}
