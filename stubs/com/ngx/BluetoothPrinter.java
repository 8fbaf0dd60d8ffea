/*
 * Stand-in for the NGX Bluetooth printer SDK (a vendor jar no registry serves). It reaches no Bluetooth
 * device: showDeviceList pairs a virtual printer at once and reports it through the Handler given to
 * initService (what 1: arg1 = state, what 4: Bundle "device_name"). print() appends the queued job
 * (text, barcodes and images by size) to files/printer_output.txt of the app, where a job can be read back.
 */
package com.ngx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public enum BluetoothPrinter {
    INSTANCE;

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final String DEVICE_NAME = "device_name";
    public static final String OUTPUT_FILE = "printer_output.txt";
    public static final String PRINTER_NAME = "NGX virtual printer";

    private int state = STATE_NONE;
    private Handler handler;
    private Context context;
    private PrinterWidth width;
    private final StringBuilder job = new StringBuilder();

    public void setPrinterWidth(PrinterWidth width) {
        this.width = width;
    }

    public int getState() {
        return state;
    }

    /** Starts the (virtual) Bluetooth service; state messages go to the handler from now on. */
    public void initService(Activity activity, Handler handler) {
        this.context = activity.getApplicationContext();
        this.handler = handler;
        if (state != STATE_CONNECTED) {
            setState(STATE_LISTEN);
        }
    }

    /** The device list holds the one virtual printer, which is chosen and connected at once. */
    public void showDeviceList(Activity activity) {
        if (context == null) {
            context = activity.getApplicationContext();
        }
        setState(STATE_CONNECTING);
        if (handler != null) {
            Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_NAME, PRINTER_NAME);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        setState(STATE_CONNECTED);
    }

    /** The stand-in starts no activity of its own (no enable or pick dialog), so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Activity activity) {
    }

    public void addText(String text, Layout.Alignment alignment, TextPaint paint) {
        job.append(text);
        if (!text.endsWith("\n")) {
            job.append('\n');
        }
    }

    public void addBarcode(String data, Enums.NGXBarcodeCommands type, int height, int width, boolean showText) {
        job.append("[BARCODE ").append(type).append(' ').append(width).append('x').append(height).append("] ")
                .append(data).append('\n');
    }

    public void addImage(Bitmap image) {
        job.append("[IMAGE ").append(image.getWidth()).append('x').append(image.getHeight()).append("]\n");
    }

    /** Sends the queued job: appended to files/printer_output.txt when connected, then the queue is cleared. */
    public boolean print() {
        String content = job.toString();
        job.setLength(0);
        if (state != STATE_CONNECTED || context == null) {
            return false;
        }
        File out = new File(context.getFilesDir(), OUTPUT_FILE);
        try (FileOutputStream stream = new FileOutputStream(out, true)) {
            String header = "=== print job " + (width != null ? width : "") + " ===\n";
            stream.write((header + content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("BluetoothPrinter", "print failed", e);
            return false;
        }
    }

    private void setState(int newState) {
        state = newState;
        if (handler != null) {
            handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
    }
}
