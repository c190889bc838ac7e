/*
 * Stand-in for androidx.databinding:viewbinding, which no registry here serves. The colour picker library's
 * generated bindings implement this interface.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
