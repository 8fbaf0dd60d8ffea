/*
 * Builds delivery receipts and tracker labels for a task on a Bluetooth printer, and can render
 * text as a barcode bitmap with ZXing. print queues a header image and several text blocks, each
 * drawn with the same monospaced font at its own size. When an invoice is wanted it also adds the
 * price breakdown, a transport info block and a tracker section, then sends the whole job with a
 * single print call. printTracker queues its own text, a bold route line, a CODE128 barcode and
 * the barcode number, and prints at once only when it is not part of an invoice job. Both methods
 * check the printer state first and show a toast instead of printing when it is not connected, and
 * both catch and log every exception rather than throwing.
 */
package com.solrania.tusker.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;
import com.ngx.BluetoothPrinter;
import com.ngx.Enums.NGXBarcodeCommands;

import java.util.EnumMap;
import java.util.Map;

public class PrinterController {
    private static final String TAG = "PrinterController";

    // Printer state value meaning "connected"
    private static final int PRINTER_STATE_CONNECTED = 3;

    /**
     * Queues every block on the printer in a fixed top-to-bottom order, then prints once at the
     * end. When with_invoice is true, three things are added: the price breakdown goes into the
     * first text block, a transport info block follows it, and a tracker section is queued before
     * the final print call. If anything throws, for example a total weight that does not parse as
     * a number, the remaining steps are skipped, print is never called, and the exception is only
     * logged.
     */
    public void print(Context context, BluetoothPrinter ngxPrinter, Task taskView, boolean with_invoice) {
        try {
            if (ngxPrinter.getState() != PRINTER_STATE_CONNECTED) {
                Toast.makeText(context, context.getString(R.string.printer_not_connected),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The header image is queued before any text so it prints at the top of the
                // receipt.
                Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.lr_copy);
                ngxPrinter.addImage(image);
                // A monospaced font keeps the space-padded label and value columns lined up on
                // paper.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu/DroidSansMono.ttf");

                TextPaint textPaint = new TextPaint();
                StringBuilder text = new StringBuilder();

                String name, address, phNo;
                text.append("\n");
                text.append(context.getString(R.string.invoice) + ": " + taskView.getRefNo());
                text.append("     " + context.getString(R.string.date) + "  " + DateTimeUtil.getDateTime(taskView.geteta()) + "\n");

                CommonUtil util = CommonUtil.getInstance();
                // Chooses who is billed. Value 1 bills the shipper. Values 0 and 2, and any other
                // value, fall through to the default and bill the receiver.
                switch (taskView.getShipperPay()) {
                    case 1:
                        name = taskView.getShipName();
                        address = util.toFirstLetterUprCaseAdd(taskView.getShipAdd()) + ", " + taskView.getShipState();
                        phNo = taskView.getShipPhNo();
                        break;

                    case 0:
                    case 2:
                    default:
                        name = taskView.getRecvName();
                        address = util.toFirstLetterUprCaseAdd(taskView.getRecvAdd()) + ", " + taskView.getRecvState();
                        phNo = taskView.getRecvPhNo();
                        break;
                }
                text.append("\n");
                text.append(context.getString(R.string.bill_to) + ": " + name + "\n");
                text.append(context.getString(R.string.address) + ": " + address + "\n");
                text.append(context.getString(R.string.phNo) + ": " + phNo + "\n");

                text.append("\n");
                text.append(context.getString(R.string.shipper) + ": " + taskView.getShipName() + "\n");
                text.append(taskView.getShipCity() + " - " + taskView.getShipPin() + "\n");
                text.append("\n");
                text.append(context.getString(R.string.receiver) + ": " + taskView.getRecvName() + "\n");
                text.append(taskView.getRecvCity() + " - " + taskView.getRecvPin() + "\n");

                text.append("\n");

                String goods = "";
                text.append("\n");
                text.append(context.getString(R.string.goods) + "\n");
                // The goods description falls back in order: category tags if they are non-empty,
                // otherwise the order description if it is non-empty, otherwise the category's
                // symbol.
                if (taskView.getCategoryTags() != null && !taskView.getCategoryTags().equalsIgnoreCase("")) {
                    goods = taskView.getCategoryTags();
                } else if (taskView.getOrderDesc() != null && !taskView.getOrderDesc().equalsIgnoreCase(""))
                    goods = taskView.getOrderDesc();
                else
                    goods = taskView.getCategoryView().getSymbol();
                text.append(context.getString(R.string.value) + ": " + context.getString(R.string.Rs) + " "
                        + taskView.getValueDeclr() + "        " + context.getString(R.string.description) + ": " + goods + "\n");

                String weight = "";
                // The total weight is held as a string and may be a decimal value such as "1.5".
                // Values up to 1 take the singular unit label.
                if (Double.parseDouble(taskView.getAllWeight()) <= 1) {
                    weight = taskView.getAllWeight() + " " + context.getString(R.string.kgStr);
                    // Volume weight is added in parentheses only when it is strictly greater than
                    // the actual weight. For example, an actual weight of "2" with a volume weight
                    // of 3.456 prints "2", the plural kg label, then the volume weight formatted
                    // by twoDigitDecimal, followed by the unit symbol with an "s" appended.
                    if (taskView.getVolWeight() > Double.parseDouble(taskView.getAllWeight())) {
                        weight = weight + " (" + CommonUtil.twoDigitDecimal(taskView.getVolWeight()) + " " + taskView.getWeightUnit().getSymbol() + "s)";
                    }
                } else {
                    weight = taskView.getAllWeight() + " " + context.getString(R.string.kgsStr);
                    if (taskView.getVolWeight() > Double.parseDouble(taskView.getAllWeight())) {
                        weight = weight + " (" + CommonUtil.twoDigitDecimal(taskView.getVolWeight()) + " " + taskView.getWeightUnit().getSymbol() + "s)";
                    }
                }
                // The small and large counts are summed. A total of 0 or 1 takes the singular
                // label, while 1 small plus 2 large gives 3 and takes the plural label.
                int items = taskView.getItemSmall() + taskView.getItemsLarge();
                String itemsStr;
                if (items <= 1)
                    itemsStr = items + " " + context.getString(R.string.itemStr);
                else
                    itemsStr = items + " " + context.getString(R.string.itemsStr);
                text.append(context.getString(R.string.items) + ": " + itemsStr + "           " +
                        context.getString(R.string.weight) + ": " + weight + "\n");

                // The price breakdown is appended to the same builder, so it prints inside the
                // first block at size 20 rather than as a block of its own.
                if (with_invoice) {
                    getInvoicePrint(context, text, taskView);
                }

                textPaint.setTextSize(20);
                textPaint.setTypeface(tf);
                ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                // The builder is cleared before each new block. The size and typeface are set
                // again each time because the paint is shared and the previous block may have used
                // a different size.
                if (with_invoice) {
                    text.setLength(0);
                    text.append(context.getString(R.string.transport_info));
                    textPaint.setTextSize(18);
                    textPaint.setTypeface(tf);
                    ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                }

                text.setLength(0);

                text.append("\n");
                text.append("\n");

                text.append(context.getString(R.string.company_name) + "\n");
                text.append(context.getString(R.string.company_address) + "\n");
                text.append(context.getString(R.string.cin_no) + "  :  " + context.getString(R.string.cin_no_value) + "\n");
                text.append(context.getString(R.string.pan_no) + "  :  " + context.getString(R.string.pan_no_value) + "\n");
                text.append(context.getString(R.string.gst_in) + "   :  " + context.getString(R.string.gstin_value) + "\n");

                textPaint.setTextSize(20);
                textPaint.setTypeface(tf);
                ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                text.setLength(0);

                text.append(context.getString(R.string.transport_term_and_condition));

                text.append("\n");
                text.append("\n");
                text.append("\n");
                text.append("\n");

                textPaint.setTextSize(18);
                textPaint.setTypeface(tf);
                ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                // The tracker is queued with isInvoicePrinter set to true so it does not print on
                // its own. The print call below then sends the receipt and the tracker together as
                // one job.
                if (with_invoice) {
                    ngxPrinter.addText("\n\n----------------------------------------------\n\n", Layout.Alignment.ALIGN_NORMAL, textPaint);
                    printTracker(context, ngxPrinter, taskView, true);
                }

                ngxPrinter.print();
            }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Appends the price breakdown to the caller's builder instead of returning text. If an
     * exception occurs, for example because the price details are missing, it is logged, and
     * whatever lines were appended before the failure stay in the builder and still print.
     */
    private void getInvoicePrint(Context context, StringBuilder text, Task taskView) {
        try {
        Task.InvoicePriceDetails invoicePriceDetails = taskView.getInvoicePriceDetails();
            text.append("\n");
            text.append("\n");
            text.append(context.getString(R.string.invoice_service_price) + "\n");
            text.append(context.getString(R.string.value) + " :             " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.servicePrice) + "\n");
            text.append(context.getString(R.string.discount) + " :          " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.discount) + "\n");
            // Surcharge, pickup ODA and delivery ODA charges are summed and shown as a single
            // line.
            double surchargeAndODACharges = invoicePriceDetails.surcharge + invoicePriceDetails.pickupODAcharge + invoicePriceDetails.deliveryODAcharge;
            text.append(context.getString(R.string.invoice_surcharge_oda) + " :     " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(surchargeAndODACharges) + "\n");
            text.append(context.getString(R.string.net) + " :               " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.netPrice) + "\n");

            text.append("----------------------------------------------");
            text.append("\n");

            Double taxRate = taskView.getPriceParams().getTaxRate();
            // With a non-zero tax rate, CGST and SGST are printed each at half the rate, so a rate
            // of 18 shows 9% on both lines. If CGST is zero, IGST is printed at the full rate
            // instead, and if both are zero no tax line appears. With a null or zero rate, all
            // three amounts are printed without percentages and formatted by twoDigitRoundOff.
            if (taxRate != null && taxRate != 0) {
                if (invoicePriceDetails.taxCGST != 0) {
                    text.append(context.getString(R.string.cgst) + " (" + CommonUtil.twoDigitRoundOff(taxRate / 2d) + "%) :       " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.taxCGST) + "\n");
                    text.append(context.getString(R.string.sgst) + " (" + CommonUtil.twoDigitRoundOff(taxRate / 2d) + "%) :       " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.taxSGST) + "\n");

                } else if (invoicePriceDetails.taxIGST != 0) {
                    text.append(context.getString(R.string.igst) + " (" + CommonUtil.twoDigitRoundOff(taxRate) + "%) :       " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.taxIGST) + "\n");

                }
            } else {
                text.append(context.getString(R.string.cgst) + " :                 " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitRoundOff(invoicePriceDetails.taxCGST) + "\n");
                text.append(context.getString(R.string.sgst) + " :                 " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitRoundOff(invoicePriceDetails.taxSGST) + "\n");
                text.append(context.getString(R.string.igst) + " :                " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitRoundOff(invoicePriceDetails.taxIGST) + "\n");
            }

            CommonUtil.twoDigitDecimal(Double.valueOf(taskView.getPriceActual()) - taskView.getPriceFinal());
            Double.valueOf(taskView.getPriceActual());
            // Rounding and the rounded total are read straight from the invoice price details and
            // are not computed here.
            text.append(context.getString(R.string.rounding) + " :          " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.rounding) + "\n");

            text.append("----------------------------------------------");
            text.append("\n");
            text.append(context.getString(R.string.total) + ":              " + context.getString(R.string.Rs) + " " + CommonUtil.twoDigitDecimal(invoicePriceDetails.roundedTotal) + "\n");
        }
        catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Convenience overload for printing a tracker label on its own; it prints immediately.
     */
    public void printTracker(Context context, BluetoothPrinter ngxPrinter, Task taskView) {
        printTracker(context, ngxPrinter, taskView, false);
    }

    /**
     * When isInvoicePrinter is true, this method only queues its content and relies on the caller
     * to call print. When it is false, it prints by itself.
     */
    public void printTracker(Context context, BluetoothPrinter ngxPrinter, Task taskView, boolean isInvoicePrinter) {
        try {


        if (ngxPrinter.getState() != PRINTER_STATE_CONNECTED) {
            Toast.makeText(context, context.getString(R.string.printer_not_connected),
                    Toast.LENGTH_SHORT).show();
        } else {

            StringBuilder text = getTrackerText(context, taskView);

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu/DroidSansMono.ttf");

            TextPaint textPaint = new TextPaint();


            textPaint.setTextSize(20);
            textPaint.setTypeface(tf);
            textPaint.setColor(Color.BLACK);
            ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

            text.setLength(0);
            text.append(taskView.getShipCity() + " " + context.getString(R.string.to_text) + "  " + taskView.getRecvCity() + "\n");

            // The shared paint switches to size 30 bold for the route line. The barcode number
            // text queued afterwards reuses this paint, so it also prints at size 30 bold.
            textPaint.setTextSize(30);
            textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
            ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);


            // The barcode encodes the task's barcode number, and the same number follows it as
            // readable text padded with blank lines.
            ngxPrinter.addBarcode(taskView.getBarcodeNumber(), NGXBarcodeCommands.CODE128, 100, 300, false);
            text.setLength(0);
            text.append("  " + taskView.getBarcodeNumber());
            text.append("\n");
            text.append("\n");
            text.append("\n");
            Log.d(TAG, "MANIFES/INVOICE\n" + text.toString());
            ngxPrinter.addText(text.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

            if (!isInvoicePrinter)
                ngxPrinter.print();
        }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Builds the tracker's header lines in a fresh builder. It uses the same weight and item-count
     * wording rules as print, and the caller reuses the returned builder for later blocks.
     */
    private StringBuilder getTrackerText(Context context, Task taskView) {
        StringBuilder text = new StringBuilder();
        text.append(context.getString(R.string.invoice) + ": " + taskView.getRefNo());
        text.append("     " + context.getString(R.string.date) + "  " + DateTimeUtil.getDateTime(taskView.geteta()) + "\n");
        text.append(context.getString(R.string.shipper) + ": " + taskView.getShipName() + "\n");
        text.append("\n");
        text.append(context.getString(R.string.receiver) + ": " + taskView.getRecvName() + "\n");

        String weight = "";
        if (Double.parseDouble(taskView.getAllWeight()) <= 1) {
            weight = taskView.getAllWeight() + " " + context.getString(R.string.kgStr);
            if (taskView.getVolWeight() > Double.parseDouble(taskView.getAllWeight())) {
                weight = weight + " (" + CommonUtil.twoDigitDecimal(taskView.getVolWeight()) + " " + taskView.getWeightUnit().getSymbol() + "s)";
            }
        } else {
            weight = taskView.getAllWeight() + " " + context.getString(R.string.kgsStr);
            if (taskView.getVolWeight() > Double.parseDouble(taskView.getAllWeight())) {
                weight = weight + " (" + CommonUtil.twoDigitDecimal(taskView.getVolWeight()) + " " + taskView.getWeightUnit().getSymbol() + "s)";
            }
        }
        int items = taskView.getItemSmall() + taskView.getItemsLarge();
        String itemsStr;
        if (items <= 1)
            itemsStr = items + " " + context.getString(R.string.itemStr);
        else
            itemsStr = items + " " + context.getString(R.string.itemsStr);
        text.append(context.getString(R.string.items) + ": " + itemsStr + "          " +
                context.getString(R.string.weight) + ": " + weight + "\n");
        return text;
    }



    /**
     * Returns null in three cases: null contents, a format that MultiFormatWriter rejects with
     * IllegalArgumentException, or any other exception, which is also logged. The bitmap size is
     * taken from the returned matrix rather than from the requested width and height.
     */
    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
                                 int desiredHeight) throws WriterException {
        try {
            if (contents == null) {
                return null;
            }
            // The hints stay null when every character fits in Latin-1, which leaves the writer on
            // its default character set.
            Map<EncodeHintType, Object> hints = null;
            String encoding = guessAppropriateEncoding(contents);
            if (encoding != null) {
                hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            try {
                result = writer.encode(contents, format, desiredWidth,
                        desiredHeight, hints);
            } catch (IllegalArgumentException iae) {
                // Unsupported format
                return null;
            }
            int width = result.getWidth();
            int height = result.getHeight();
            // Pixels are stored row by row at index y times width plus x. For a width of 300, the
            // pixel at x 5, y 2 lands at index 605. Set matrix cells become black and all others
            // white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
            return null;
        }
    }


    /**
     * Returns "UTF-8" as soon as it finds a character above 0xFF. Otherwise, including for empty
     * contents, it returns null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character outside Latin-1 needs UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
