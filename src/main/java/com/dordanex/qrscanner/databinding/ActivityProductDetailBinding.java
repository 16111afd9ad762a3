/*
 * Binds activity_product_detail to typed fields. inflate reads the layout detached, attaches it to
 * the parent only if asked, and always hands the layout's own root to bind. bind finds seventeen
 * child ids in alphabetical order and gives up at the first absent one with an exception naming
 * it. It casts the root to LinearLayout only after all of them were found. Each returned binding
 * holds the same non-null views for its lifetime.
 */
package com.dordanex.qrscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.dordanex.qrscanner.R;

/**
 * Binding for activity_product_detail with a LinearLayout root. It is built only when every
 * child view below is present; a missing one throws naming the first absent id.
 */
public final class ActivityProductDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot; not one of the looked-up children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnScanAnother;

  /**
   * contentScrollView and errorLayout are both required, so the layout must always contain each of
   * them.
   */
  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The detail TextViews from tvDescripcion to tvSku are each looked up separately, and each one
   * is required.
   */
  @NonNull
  public final TextView tvDescripcion;

  @NonNull
  public final TextView tvEquipo;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvEstado;

  @NonNull
  public final TextView tvMarca;

  @NonNull
  public final TextView tvModelo;

  @NonNull
  public final TextView tvNombre;

  @NonNull
  public final TextView tvObra;

  @NonNull
  public final TextView tvRut;

  @NonNull
  public final TextView tvSerie;

  @NonNull
  public final TextView tvSku;

  /**
   * Private: bind is the only caller, and only once all seventeen views were found.
   */
  private ActivityProductDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnScanAnother, @NonNull ScrollView contentScrollView,
      @NonNull LinearLayout errorLayout, @NonNull ImageView ivErrorIcon,
      @NonNull ProgressBar progressBar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvDescripcion, @NonNull TextView tvEquipo, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvEstado, @NonNull TextView tvMarca, @NonNull TextView tvModelo,
      @NonNull TextView tvNombre, @NonNull TextView tvObra, @NonNull TextView tvRut,
      @NonNull TextView tvSerie, @NonNull TextView tvSku) {
    // All fields are final and assigned once here.
    this.rootView = rootView;
    this.btnScanAnother = btnScanAnother;
    this.contentScrollView = contentScrollView;
    this.errorLayout = errorLayout;
    this.ivErrorIcon = ivErrorIcon;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvDescripcion = tvDescripcion;
    this.tvEquipo = tvEquipo;
    this.tvErrorMessage = tvErrorMessage;
    this.tvEstado = tvEstado;
    this.tvMarca = tvMarca;
    this.tvModelo = tvModelo;
    this.tvNombre = tvNombre;
    this.tvObra = tvObra;
    this.tvRut = tvRut;
    this.tvSerie = tvSerie;
    this.tvSku = tvSku;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, narrowing ViewBinding's View return type.
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation for setContentView, which attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here because attached inflation returns the parent instead of the
    // layout root that bind needs.
    View root = inflater.inflate(R.layout.activity_product_detail, parent, false);
    // With attachToParent true the caller must pass a parent; null makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws if the inflated layout lacks any required child.
    return bind(root);
  }

  /**
   * Also works on an already inflated view, for example one taken from an activity's content view.
   */
  @NonNull
  public static ActivityProductDetailBinding bind(@NonNull View rootView) {
    // On the first missing child view, leave the block with its id set.
    int id;
    missingId: {
      // Order decides the error: with both tvEstado and tvSku absent, the message names tvEstado.
      id = R.id.btnScanAnother;
      MaterialButton btnScanAnother = ViewBindings.findChildViewById(rootView, id);
      if (btnScanAnother == null) {
        break missingId;
      }

      id = R.id.contentScrollView;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.ivErrorIcon;
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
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

      id = R.id.tvDescripcion;
      TextView tvDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (tvDescripcion == null) {
        break missingId;
      }

      id = R.id.tvEquipo;
      TextView tvEquipo = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipo == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvEstado;
      TextView tvEstado = ViewBindings.findChildViewById(rootView, id);
      if (tvEstado == null) {
        break missingId;
      }

      id = R.id.tvMarca;
      TextView tvMarca = ViewBindings.findChildViewById(rootView, id);
      if (tvMarca == null) {
        break missingId;
      }

      id = R.id.tvModelo;
      TextView tvModelo = ViewBindings.findChildViewById(rootView, id);
      if (tvModelo == null) {
        break missingId;
      }

      id = R.id.tvNombre;
      TextView tvNombre = ViewBindings.findChildViewById(rootView, id);
      if (tvNombre == null) {
        break missingId;
      }

      id = R.id.tvObra;
      TextView tvObra = ViewBindings.findChildViewById(rootView, id);
      if (tvObra == null) {
        break missingId;
      }

      id = R.id.tvRut;
      TextView tvRut = ViewBindings.findChildViewById(rootView, id);
      if (tvRut == null) {
        break missingId;
      }

      id = R.id.tvSerie;
      TextView tvSerie = ViewBindings.findChildViewById(rootView, id);
      if (tvSerie == null) {
        break missingId;
      }

      // tvSku is checked last, so it is reported only when every earlier id exists.
      id = R.id.tvSku;
      TextView tvSku = ViewBindings.findChildViewById(rootView, id);
      if (tvSku == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all lookups; a root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityProductDetailBinding((LinearLayout) rootView, btnScanAnother,
          contentScrollView, errorLayout, ivErrorIcon, progressBar, toolbar, tvDescripcion,
          tvEquipo, tvErrorMessage, tvEstado, tvMarca, tvModelo, tvNombre, tvObra, tvRut, tvSerie,
          tvSku);
    }
    // id still holds the failed lookup; getResourceName turns it into a name ending in, say,
    // :id/tvSku.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException with the resource name appended to a fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
