/*
 * Fills the header from the intent extras, then loads the image at url into imageView with Glide
 * while the progress bar shows. The toolbar's navigation button finishes the activity. A
 * RequestListener hides the bar on both outcomes, and on failure it also logs the GlideException
 * and shows a toast.
 */
package com.dordanex.qrscanner

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dordanex.qrscanner.databinding.ActivityFullscreenImageBinding

/**
 * Shows one photo of an equipo full screen. It gets the extras "url", "nombre" and "fecha"; the
 * progress bar stays until the image from url is shown or has failed.
 */
class FullScreenImageActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "FullScreenImageActivity"
    }

    /**
     * Set in onCreate before the Glide request starts, so the listener callbacks can use it.
     */
    private lateinit var binding: ActivityFullscreenImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullscreenImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        // A missing extra gives null, which leaves the TextView empty.
        binding.tvNombreArchivo.text = intent.getStringExtra("nombre")
        binding.tvFecha.text = intent.getStringExtra("fecha")

        binding.progressBar.visibility = View.VISIBLE
        // Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this)
            .load(intent.getStringExtra("url"))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    Log.e(TAG, "Error al cargar imagen", e)
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this@FullScreenImageActivity, "Error al cargar la imagen", Toast.LENGTH_SHORT).show()
                    // Returning false lets Glide go on with its own failure handling of the
                    // target.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    binding.progressBar.visibility = View.GONE
                    // Returning false lets Glide put the drawable into imageView itself.
                    return false
                }
            })
            .into(binding.imageView)
    }
}
