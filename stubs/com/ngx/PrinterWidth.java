/*
 * Stand-in for the NGX Bluetooth printer SDK (a vendor jar no registry serves): the paper width the app sets.
 */
package com.ngx;

public enum PrinterWidth {
    PRINT_WIDTH_72MM
}
