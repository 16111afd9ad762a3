/*
 * Reuses the barcode scanner's CaptureActivity unchanged under its own activity class.
 */
package com.dordanex.qrscanner

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityPortrait : CaptureActivity()
