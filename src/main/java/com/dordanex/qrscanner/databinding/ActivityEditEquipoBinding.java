/*
 * Gives typed, non-null access to the views of the activity_edit_equipo layout. inflate builds the
 * view tree from that layout and hands its root to bind, which resolves nineteen child ids in a
 * fixed order with ViewBindings.findChildViewById. If every lookup succeeds, bind passes the views
 * to the private constructor, and its final fields never change after that. If one view is absent
 * it throws instead, so no half-filled binding is ever returned. Callers reach the top view
 * through getRoot.
 */
package com.dordanex.qrscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dordanex.qrscanner.R;

/**
 * Instances hold references only. Lookups happen once in bind, so reading a field later does not
 * search the tree again.
 */
public final class ActivityEditEquipoBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. bind casts it to LinearLayout, so a layout whose
   * root is another class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnActualizar;

  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnGuardar;

  @NonNull
  public final MaterialButton btnSeleccionarImagen;

  @NonNull
  public final MaterialButton btnTomarFoto;

  @NonNull
  public final TextInputEditText etDescripcion;

  @NonNull
  public final TextInputEditText etMarca;

  @NonNull
  public final TextInputEditText etModelo;

  @NonNull
  public final TextInputEditText etNombre;

  @NonNull
  public final TextInputEditText etRut;

  @NonNull
  public final TextInputEditText etSerie;

  @NonNull
  public final TextInputEditText etSku;

  @NonNull
  public final LinearLayout layoutNoImagenes;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewImagenes;

  @NonNull
  public final Spinner spinnerObra;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvNoImagenes;

  /**
   * Reached only from bind, after every view has been found, so each stored reference is non-null
   * as the annotations state.
   */
  private ActivityEditEquipoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnActualizar, @NonNull MaterialButton btnCancelar,
      @NonNull MaterialButton btnGuardar, @NonNull MaterialButton btnSeleccionarImagen,
      @NonNull MaterialButton btnTomarFoto, @NonNull TextInputEditText etDescripcion,
      @NonNull TextInputEditText etMarca, @NonNull TextInputEditText etModelo,
      @NonNull TextInputEditText etNombre, @NonNull TextInputEditText etRut,
      @NonNull TextInputEditText etSerie, @NonNull TextInputEditText etSku,
      @NonNull LinearLayout layoutNoImagenes, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewImagenes, @NonNull Spinner spinnerObra,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvError, @NonNull TextView tvNoImagenes) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.btnCancelar = btnCancelar;
    this.btnGuardar = btnGuardar;
    this.btnSeleccionarImagen = btnSeleccionarImagen;
    this.btnTomarFoto = btnTomarFoto;
    this.etDescripcion = etDescripcion;
    this.etMarca = etMarca;
    this.etModelo = etModelo;
    this.etNombre = etNombre;
    this.etRut = etRut;
    this.etSerie = etSerie;
    this.etSku = etSku;
    this.layoutNoImagenes = layoutNoImagenes;
    this.progressBar = progressBar;
    this.recyclerViewImagenes = recyclerViewImagenes;
    this.spinnerObra = spinnerObra;
    this.toolbar = toolbar;
    this.tvError = tvError;
    this.tvNoImagenes = tvNoImagenes;
  }

  /**
   * Returns the same LinearLayout that was passed to bind, typed narrower than the View that
   * ViewBinding.getRoot declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching. Because attachToParent
   * is false, the null parent is never dereferenced.
   */
  @NonNull
  public static ActivityEditEquipoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Each call inflates a fresh view tree, so two bindings made this way never share views.
   */
  @NonNull
  public static ActivityEditEquipoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for the
    // root from that parent without adding it. The add happens below, and only on request.
    View root = inflater.inflate(R.layout.activity_edit_equipo, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so when a view is missing the root may already sit inside
    // parent at the moment the exception is thrown.
    return bind(root);
  }

  /**
   * Looks up each child in the fixed order below and fails fast. If several views are absent, the
   * exception names only the first in this order, for example "com.dordanex.qrscanner:id/etSku" if
   * etSku is the first missing. A view found under an id but of another class fails with
   * ClassCastException instead.
   */
  @NonNull
  public static ActivityEditEquipoBinding bind(@NonNull View rootView) {
    // On the first missing child view, leave the block with its id set.
    int id;
    missingId: {
      // Each id is written before its lookup so that, when a break fires, id still names the view
      // that was not found. For example, with btnActualizar and btnCancelar present but btnGuardar
      // absent, id holds R.id.btnGuardar when the block is left.
      id = R.id.btnActualizar;
      MaterialButton btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      MaterialButton btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.btnSeleccionarImagen;
      MaterialButton btnSeleccionarImagen = ViewBindings.findChildViewById(rootView, id);
      if (btnSeleccionarImagen == null) {
        break missingId;
      }

      id = R.id.btnTomarFoto;
      MaterialButton btnTomarFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTomarFoto == null) {
        break missingId;
      }

      id = R.id.etDescripcion;
      TextInputEditText etDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (etDescripcion == null) {
        break missingId;
      }

      id = R.id.etMarca;
      TextInputEditText etMarca = ViewBindings.findChildViewById(rootView, id);
      if (etMarca == null) {
        break missingId;
      }

      id = R.id.etModelo;
      TextInputEditText etModelo = ViewBindings.findChildViewById(rootView, id);
      if (etModelo == null) {
        break missingId;
      }

      id = R.id.etNombre;
      TextInputEditText etNombre = ViewBindings.findChildViewById(rootView, id);
      if (etNombre == null) {
        break missingId;
      }

      id = R.id.etRut;
      TextInputEditText etRut = ViewBindings.findChildViewById(rootView, id);
      if (etRut == null) {
        break missingId;
      }

      id = R.id.etSerie;
      TextInputEditText etSerie = ViewBindings.findChildViewById(rootView, id);
      if (etSerie == null) {
        break missingId;
      }

      id = R.id.etSku;
      TextInputEditText etSku = ViewBindings.findChildViewById(rootView, id);
      if (etSku == null) {
        break missingId;
      }

      id = R.id.layoutNoImagenes;
      LinearLayout layoutNoImagenes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoImagenes == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewImagenes;
      RecyclerView recyclerViewImagenes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewImagenes == null) {
        break missingId;
      }

      id = R.id.spinnerObra;
      Spinner spinnerObra = ViewBindings.findChildViewById(rootView, id);
      if (spinnerObra == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvNoImagenes;
      TextView tvNoImagenes = ViewBindings.findChildViewById(rootView, id);
      if (tvNoImagenes == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned a view.
      return new ActivityEditEquipoBinding((LinearLayout) rootView, btnActualizar, btnCancelar,
          btnGuardar, btnSeleccionarImagen, btnTomarFoto, etDescripcion, etMarca, etModelo, etNombre,
          etRut, etSerie, etSku, layoutNoImagenes, progressBar, recyclerViewImagenes, spinnerObra,
          toolbar, tvError, tvNoImagenes);
    }
    // Turns the numeric id left by the failed lookup into its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the failure that callers of bind and inflate see when the layout
    // lacks one of these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
