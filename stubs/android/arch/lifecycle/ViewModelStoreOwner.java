// Local stand-in for android.arch.lifecycle.ViewModelStoreOwner (android.arch.lifecycle:viewmodel, not on Maven Central).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
