/*
 * Turns the dialog_import layout into an object with thirteen typed child fields. inflate builds
 * the view tree and hands its root to bind. bind searches for each child by id, in field order,
 * and stops at the first one it cannot find. The fields are final and set only through the private
 * constructor, so a binding either holds every child of one ConstraintLayout root or is never
 * created.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.inapp.cross.stitch.jrtt.R;

public final class DialogImportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addCoins;

  @NonNull
  public final TextView balance;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView freeImport;

  @NonNull
  public final AdjustImageView img;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView sub;

  @NonNull
  public final TextView subCancel;

  @NonNull
  public final TextView tipMsg;

  @NonNull
  public final TextView tipTitle;

  @NonNull
  public final AdjustImageView topBarBg;

  @NonNull
  public final TextView totalCoins;

  private DialogImportBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addCoins,
      @NonNull TextView balance, @NonNull Barrier barrier, @NonNull TextView cancel,
      @NonNull TextView freeImport, @NonNull AdjustImageView img, @NonNull TextView price,
      @NonNull TextView sub, @NonNull TextView subCancel, @NonNull TextView tipMsg,
      @NonNull TextView tipTitle, @NonNull AdjustImageView topBarBg,
      @NonNull TextView totalCoins) {
    this.rootView = rootView;
    this.addCoins = addCoins;
    this.balance = balance;
    this.barrier = barrier;
    this.cancel = cancel;
    this.freeImport = freeImport;
    this.img = img;
    this.price = price;
    this.sub = sub;
    this.subCancel = subCancel;
    this.tipMsg = tipMsg;
    this.tipTitle = tipTitle;
    this.topBarBg = topBarBg;
    this.totalCoins = totalCoins;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the view, while parent still shapes its layout
    // params. Attaching is done by the explicit addView below, which throws NullPointerException
    // if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImportBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, after a break, it names the view that was not
    // found. For example, if free_import is missing, the lookups for img through total_coins are
    // skipped and the message names free_import.
    missingId: {
      id = R.id.add_coins;
      ImageView addCoins = rootView.findViewById(id);
      if (addCoins == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = rootView.findViewById(id);
      if (balance == null) {
        break missingId;
      }

      // This id comes from the Material library's R class rather than the app's R, so the search
      // matches only a view carrying that id value.
      id = com.google.android.material.R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.free_import;
      TextView freeImport = rootView.findViewById(id);
      if (freeImport == null) {
        break missingId;
      }

      id = R.id.img;
      AdjustImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.sub;
      TextView sub = rootView.findViewById(id);
      if (sub == null) {
        break missingId;
      }

      id = R.id.sub_cancel;
      TextView subCancel = rootView.findViewById(id);
      if (subCancel == null) {
        break missingId;
      }

      id = R.id.tip_msg;
      TextView tipMsg = rootView.findViewById(id);
      if (tipMsg == null) {
        break missingId;
      }

      id = R.id.tip_title;
      TextView tipTitle = rootView.findViewById(id);
      if (tipTitle == null) {
        break missingId;
      }

      id = R.id.top_bar_bg;
      AdjustImageView topBarBg = rootView.findViewById(id);
      if (topBarBg == null) {
        break missingId;
      }

      id = R.id.total_coins;
      TextView totalCoins = rootView.findViewById(id);
      if (totalCoins == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout; any other root type throws
      // ClassCastException even when all thirteen lookups succeed.
      return new DialogImportBinding((ConstraintLayout) rootView, addCoins, balance, barrier,
          cancel, freeImport, img, price, sub, subCancel, tipMsg, tipTitle, topBarBg, totalCoins);
    }
    // Reached only through a break. getResourceName turns the integer id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
