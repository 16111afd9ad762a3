/*
 * Binds the activity_main layout to typed fields. inflate reads the layout without attaching it,
 * adds it to the parent only when asked, and passes the root to bind. bind looks up fifteen child
 * ids in a fixed order and stops at the first absent one. The drawerLayout field is not looked up
 * but is the root itself. The private constructor only stores what bind found, so every field of a
 * returned binding is non-null.
 */
package com.dordanex.qrscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dordanex.qrscanner.R;

/**
 * Binding for activity_main. The root is the DrawerLayout itself (drawerLayout); the other views
 * are looked up under it, and a missing one throws naming the first absent id.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; getRoot hands it out.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnScan;

  /**
   * Comes from casting the root, not from a child lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ImageView ivUserIcon;

  @NonNull
  public final LinearLayout layoutDrawerLogin;

  @NonNull
  public final LinearLayout layoutDrawerLogueado;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAccionEscaneo;

  @NonNull
  public final TextView tvDrawerUsuario;

  @NonNull
  public final TextView tvEstadoSesion;

  @NonNull
  public final TextView tvVersion;

  /**
   * userIconContainer is the last lookup in bind, so it is reported missing only when all the
   * others exist.
   */
  @NonNull
  public final FrameLayout userIconContainer;

  /**
   * Only bind calls this, after every lookup succeeded; the arguments follow the field order.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnLogout, @NonNull MaterialButton btnScan,
      @NonNull DrawerLayout drawerLayout, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etUsername, @NonNull ImageView ivUserIcon,
      @NonNull LinearLayout layoutDrawerLogin, @NonNull LinearLayout layoutDrawerLogueado,
      @NonNull ProgressBar progressBar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAccionEscaneo, @NonNull TextView tvDrawerUsuario,
      @NonNull TextView tvEstadoSesion, @NonNull TextView tvVersion,
      @NonNull FrameLayout userIconContainer) {
    // Fields are final and set once here, so a binding never changes which views it holds.
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.btnScan = btnScan;
    this.drawerLayout = drawerLayout;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.ivUserIcon = ivUserIcon;
    this.layoutDrawerLogin = layoutDrawerLogin;
    this.layoutDrawerLogueado = layoutDrawerLogueado;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.tvAccionEscaneo = tvAccionEscaneo;
    this.tvDrawerUsuario = tvDrawerUsuario;
    this.tvEstadoSesion = tvEstadoSesion;
    this.tvVersion = tvVersion;
    this.userIconContainer = userIconContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns DrawerLayout rather than View, narrowing the ViewBinding return type, so callers
    // need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, which suits setContentView because it takes the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false: attached inflation would return the parent, and bind must
    // get the layout's own root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true flag needs a non-null parent; with null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes this throw after inflation.
    return bind(root);
  }

  /**
   * Can bind a hierarchy already on screen as well as a freshly inflated one.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing child view, leave the block with its id set.
    int id;
    missingId: {
      // Checks run in this order, so with several ids absent the error names the earliest one
      // here, for example btnLogin before btnScan.
      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ivUserIcon;
      ImageView ivUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUserIcon == null) {
        break missingId;
      }

      id = R.id.layoutDrawerLogin;
      LinearLayout layoutDrawerLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutDrawerLogin == null) {
        break missingId;
      }

      id = R.id.layoutDrawerLogueado;
      LinearLayout layoutDrawerLogueado = ViewBindings.findChildViewById(rootView, id);
      if (layoutDrawerLogueado == null) {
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

      id = R.id.tvAccionEscaneo;
      TextView tvAccionEscaneo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccionEscaneo == null) {
        break missingId;
      }

      id = R.id.tvDrawerUsuario;
      TextView tvDrawerUsuario = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerUsuario == null) {
        break missingId;
      }

      id = R.id.tvEstadoSesion;
      TextView tvEstadoSesion = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoSesion == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Last lookup; getting past it means all fifteen children exist.
      id = R.id.userIconContainer;
      FrameLayout userIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (userIconContainer == null) {
        break missingId;
      }

      // If the root is not a DrawerLayout this cast throws ClassCastException, even though every
      // child was found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // rootView is passed twice, once as the root and once as drawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, btnLogin, btnLogout, btnScan,
          drawerLayout, etPassword, etUsername, ivUserIcon, layoutDrawerLogin, layoutDrawerLogueado,
          progressBar, toolbar, tvAccionEscaneo, tvDrawerUsuario, tvEstadoSesion, tvVersion,
          userIconContainer);
    }
    // getResourceName gives the package:type/entry form, ending in :id/btnScan when btnScan is the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // The lookup failure surfaces as a NullPointerException whose message ends with that resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
