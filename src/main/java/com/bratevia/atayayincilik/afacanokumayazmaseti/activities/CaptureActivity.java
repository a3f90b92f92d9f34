/*
 * Reuses the barcode library's scanning screen unchanged under an app-local activity class.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {

    
}
