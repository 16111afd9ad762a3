/*
 * Gives typed, non-null access to the views of the activity_fullscreen_image layout. inflate
 * creates the tree and passes its root to bind, which looks up five child ids in order. bind then
 * either constructs the binding or throws a NullPointerException naming the first id not found.
 * getRoot returns the FrameLayout top view.
 */
package com.dordanex.qrscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanex.qrscanner.R;

public final class ActivityFullscreenImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvFecha;

  @NonNull
  public final TextView tvNombreArchivo;

  /**
   * Only bind calls this, and only once all five views are found.
   */
  private ActivityFullscreenImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageView, @NonNull ProgressBar progressBar,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvFecha,
      @NonNull TextView tvNombreArchivo) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvFecha = tvFecha;
    this.tvNombreArchivo = tvNombreArchivo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with the parent for layout params but is not attached. Attaching needs
    // a non-null parent and is done by hand below.
    View root = inflater.inflate(R.layout.activity_fullscreen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order imageView, progressBar, toolbar, tvFecha, tvNombreArchivo, so if both
   * tvFecha and imageView are absent the message names imageView. A view found under one of these
   * ids but of another class fails with ClassCastException.
   */
  @NonNull
  public static ActivityFullscreenImageBinding bind(@NonNull View rootView) {
    // On the first missing child view, leave the block with its id set.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvFecha;
      TextView tvFecha = ViewBindings.findChildViewById(rootView, id);
      if (tvFecha == null) {
        break missingId;
      }

      id = R.id.tvNombreArchivo;
      TextView tvNombreArchivo = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreArchivo == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ActivityFullscreenImageBinding((FrameLayout) rootView, imageView, progressBar,
          toolbar, tvFecha, tvNombreArchivo);
    }
    // id still holds the value set just before the failed lookup, so the name matches the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
