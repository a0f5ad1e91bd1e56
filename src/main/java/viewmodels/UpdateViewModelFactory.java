/*
 * Lets a ViewModelProvider build UpdateViewModel with the application it was given; any other
 * requested class is rejected with an exception.
 */
package viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

/** Builds the update screen's UpdateViewModel, which needs the application (PlaylistSettingsFragment). */
public final class UpdateViewModelFactory implements ViewModelProvider.Factory {
    public final Application application;

    public UpdateViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as ViewModel itself; the cast then hands
        // back the same new UpdateViewModel typed as T.
        if (modelClass.isAssignableFrom(UpdateViewModel.class)) {
            return modelClass.cast(new UpdateViewModel(application));
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
