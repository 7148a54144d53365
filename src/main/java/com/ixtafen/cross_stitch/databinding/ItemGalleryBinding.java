/*
 * Binds a FrameLayout root that contains one AdjustImageView. inflate builds the tree from the
 * app's item_gallery layout and passes it to bind. bind looks up the image by id and throws with
 * the id's resource name if it is absent.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.AdjustImageView;
import com.kwad.sdk.R;

public final class ItemGalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AdjustImageView image;

  private ItemGalleryBinding(@NonNull FrameLayout rootView, @NonNull AdjustImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is named through the app's fully qualified R class because the R imported in this
    // file is com.kwad.sdk.R.
    View root = inflater.inflate(com.inapp.cross.stitch.jrtt.R.layout.item_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // R here is com.kwad.sdk.R, so the image id comes from that class; findViewById matches only
      // on its int value.
      id = R.id.image;
      AdjustImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      return new ItemGalleryBinding((FrameLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
