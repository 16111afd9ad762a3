/*
 * Id and name of one obra, as the obras list reply carries them.
 */
package com.dordanex.qrscanner

data class Obra(
    val id: Int,
    val nombre: String
)
