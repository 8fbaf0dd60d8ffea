/*
 * Stand-in for the NGX Bluetooth printer SDK (a vendor jar no registry serves): the barcode type the app prints.
 */
package com.ngx;

public class Enums {
    public enum NGXBarcodeCommands {
        CODE128
    }
}
