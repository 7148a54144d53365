/*
 * Binds the finish share dialog layout. inflate builds it from R.layout.dialog_finish_share, and
 * bind finds the add-coins text and ok text by ID. Both are required, and a missing one stops
 * binding with a NullPointerException naming its ID.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class DialogFinishShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addCoins;

  @NonNull
  public final TextView ok;

  private DialogFinishShareBinding(@NonNull LinearLayout rootView, @NonNull TextView addCoins,
      @NonNull TextView ok) {
    this.rootView = rootView;
    this.addCoins = addCoins;
    this.ok = ok;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFinishShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFinishShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the dialog's own root; the optional attach
    // follows.
    View root = inflater.inflate(R.layout.dialog_finish_share, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * add_coins is checked before ok, so if both are missing the error names add_coins.
   */
  @NonNull
  public static DialogFinishShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_coins;
      TextView addCoins = rootView.findViewById(id);
      if (addCoins == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other type throws ClassCastException.
      return new DialogFinishShareBinding((LinearLayout) rootView, addCoins, ok);
    }
    // Gives the missing ID as package:type/entry, for example ending in id/ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
