package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for the view-binding base type (androidx.databinding:viewbinding, not served by the
 * registry): the generated binding classes in databinding/ implement it.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
