/*
 * Exposes the first-login dialog's LinearLayout root through getRoot; it keeps no child view
 * references.
 */
package com.ixtafen.cross_stitch.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogFirstLoginBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
