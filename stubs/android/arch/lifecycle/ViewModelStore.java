// Local stand-in for android.arch.lifecycle.ViewModelStore (android.arch.lifecycle:viewmodel, not on Maven Central).
package android.arch.lifecycle;

import java.util.HashMap;

/**
 * ViewModels by key. lifecycle-extensions' HolderFragment (a retained fragment) holds one per
 * activity and clears it only when the activity finishes for good.
 */
public class ViewModelStore {
    private final HashMap<String, ViewModel> viewModels = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel anterior = viewModels.put(key, viewModel);
        if (anterior != null) anterior.onCleared();
    }

    final ViewModel get(String key) {
        return viewModels.get(key);
    }

    public final void clear() {
        for (ViewModel vm : viewModels.values()) vm.onCleared();
        viewModels.clear();
    }
}
