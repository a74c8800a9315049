// Local stand-in for android.arch.lifecycle.ViewModelProvider (android.arch.lifecycle:viewmodel, not on Maven Central): what lifecycle-extensions' ViewModelProviders uses.
package android.arch.lifecycle;

import android.app.Application;

/**
 * Gives the ViewModel of a class from the store, making it with the factory only the first time,
 * so a recreated activity gets the same instance back.
 */
public class ViewModelProvider {
    private static final String CLAVE = "android.arch.lifecycle.ViewModelProvider.DefaultKey:";

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /**
     * Makes AndroidViewModel subclasses with their (Application) constructor and any other
     * ViewModel with its no-arg constructor.
     */
    public static class AndroidViewModelFactory implements Factory {
        private static AndroidViewModelFactory instancia;
        private final Application application;

        public AndroidViewModelFactory(Application application) {
            this.application = application;
        }

        public static AndroidViewModelFactory getInstance(Application application) {
            if (instancia == null) instancia = new AndroidViewModelFactory(application);
            return instancia;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                    return modelClass.getConstructor(Application.class).newInstance(application);
                }
                return modelClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String nombre = modelClass.getCanonicalName();
        if (nombre == null) throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        String clave = CLAVE + nombre;
        ViewModel viewModel = store.get(clave);
        if (modelClass.isInstance(viewModel)) return (T) viewModel;
        viewModel = factory.create(modelClass);
        store.put(clave, viewModel);
        return (T) viewModel;
    }
}
