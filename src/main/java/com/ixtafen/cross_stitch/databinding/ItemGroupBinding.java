/*
 * Binds the views of the item_group layout to typed fields. inflate builds the layout and passes
 * its root to bind. bind looks up six child views by id and wraps them in one immutable binding,
 * with the root cast to CardView. Callers then read the public final fields instead of calling
 * findViewById again. The first id that cannot be found ends binding with a NullPointerException
 * that names it.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class ItemGroupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView img;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final View mask;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView newTag;

  @NonNull
  public final TextView priceText;

  private ItemGroupBinding(@NonNull CardView rootView, @NonNull AppCompatImageView img,
      @NonNull TextView infoText, @NonNull View mask, @NonNull TextView nameText,
      @NonNull ImageView newTag, @NonNull TextView priceText) {
    this.rootView = rootView;
    this.img = img;
    this.infoText = infoText;
    this.mask = mask;
    this.nameText = nameText;
    this.newTag = newTag;
    this.priceText = priceText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false lets a non-null parent supply layout params but leaves attaching to the
    // explicit addView below, so the view is bound either way; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each step stores its id before the lookup, so when a lookup returns null and the block is
    // left, id still holds the id that failed. For example, if info_text is absent, id equals
    // R.id.info_text and the later lookups never run.
    missingId: {
      id = R.id.img;
      AppCompatImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = rootView.findViewById(id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.new_tag;
      ImageView newTag = rootView.findViewById(id);
      if (newTag == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views; the root itself must be a CardView or
      // this cast throws ClassCastException.
      return new ItemGroupBinding((CardView) rootView, img, infoText, mask, nameText, newTag,
          priceText);
    }
    // getResourceName turns the numeric id into its full package:type/name form, so the message
    // shows a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
