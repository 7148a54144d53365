/*
 * Exposes a ConstraintLayout root for the anti-addiction dialog through getRoot; it has no child
 * view fields or inflate and bind helpers.
 */
package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogAntiAddictionBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
