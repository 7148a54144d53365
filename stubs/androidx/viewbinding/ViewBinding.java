// Stand-in for androidx.viewbinding:viewbinding, which the registry does not serve: the one interface
// that every generated *Binding class implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
