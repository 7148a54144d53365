/*
 * Exposes a ConstraintLayout root through getRoot only; there are no child view fields and no
 * inflate or bind methods.
 */
package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemDialogCoinsBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
