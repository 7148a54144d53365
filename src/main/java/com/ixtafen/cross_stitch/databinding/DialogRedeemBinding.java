/*
 * Turns the dialog_redeem layout into an object with typed fields for seven children: text views,
 * a Patch9View, an EditText and an ImageView. inflate creates the tree from the layout and passes
 * the root to bind. bind looks up the children by id in field order, aborting at the first absent
 * one. The fields are final and set only through the private constructor, so callers always
 * receive a fully populated binding over one ConstraintLayout root.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.Patch9View;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogRedeemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView banner;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final Patch9View img;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView ok;

  @NonNull
  public final ImageView redeemTip;

  private DialogRedeemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView banner,
      @NonNull TextView cancel, @NonNull Patch9View img, @NonNull EditText input,
      @NonNull TextView msg, @NonNull TextView ok, @NonNull ImageView redeemTip) {
    this.rootView = rootView;
    this.banner = banner;
    this.cancel = cancel;
    this.img = img;
    this.input = input;
    this.msg = msg;
    this.ok = ok;
    this.redeemTip = redeemTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRedeemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRedeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so parent is used only for layout params. Attaching is done
    // explicitly afterwards, and a null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.dialog_redeem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRedeemBinding bind(@NonNull View rootView) {
    int id;
    // Each assignment to id comes before its lookup, so breaking out leaves id pointing at the
    // missing view. For example, if input is absent, msg, ok and redeem_tip are not searched and
    // the error names input.
    missingId: {
      id = R.id.banner;
      TextView banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.img;
      Patch9View img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.redeem_tip;
      ImageView redeemTip = rootView.findViewById(id);
      if (redeemTip == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException for any other root type.
      return new DialogRedeemBinding((ConstraintLayout) rootView, banner, cancel, img, input, msg,
          ok, redeemTip);
    }
    // getResourceName gives the id's package:type/entry form for the NullPointerException message;
    // this line is reached only via a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
