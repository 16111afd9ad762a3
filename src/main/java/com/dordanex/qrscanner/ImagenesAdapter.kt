package com.dordanex.qrscanner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Shows the given list as it stands: the caller changes that same list in place and notifies.
 * Each item loads its thumbnail from the image's url; a tap hands the image to onImagenClick.
 */
class ImagenesAdapter(
    private val imagenes: List<ImagenData>,
    private val onImagenClick: (ImagenData) -> Unit
) : RecyclerView.Adapter<ImagenesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImagen: ImageView = view.findViewById(R.id.ivImagen)
        val tvNombreArchivo: TextView = view.findViewById(R.id.tvNombreArchivo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_imagen_equipo, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imagen = imagenes[position]
        holder.tvNombreArchivo.text = imagen.nombreArchivo
        Glide.with(holder.ivImagen).load(imagen.url).centerCrop().into(holder.ivImagen)
        holder.itemView.setOnClickListener { onImagenClick(imagen) }
    }

    override fun getItemCount(): Int = imagenes.size
}
