/*
 * Stand-in for svg-android (com.larvalabs.svgandroid, not served by the registry here). It parses the plain
 * SVGs the app ships into a Picture: the svg size and viewBox, g, rect, circle and path (M, L, H, V, C, Q, Z,
 * absolute and relative), each filled with its fill colour (#rgb or #rrggbb, inherited from g; black by default).
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    public static SVG getSVGFromResource(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            return parse(parser);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot parse SVG resource " + resId, e);
        }
    }

    private static SVG parse(XmlPullParser parser) throws Exception {
        Picture picture = new Picture();
        Canvas canvas = null;
        Deque<Integer> fills = new ArrayDeque<>();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && ("g".equals(parser.getName()) || "svg".equals(parser.getName()))) {
                fills.pop();
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            int fill = fill(parser.getAttributeValue(null, "fill"), fills.isEmpty() ? Color.BLACK : fills.peek());
            if ("svg".equals(tag)) {
                float[] box = numbers(parser.getAttributeValue(null, "viewBox"));
                float width = number(parser, "width", box.length == 4 ? box[2] : 100);
                float height = number(parser, "height", box.length == 4 ? box[3] : 100);
                canvas = picture.beginRecording(Math.round(width), Math.round(height));
                if (box.length == 4) {
                    canvas.scale(width / box[2], height / box[3]);
                    canvas.translate(-box[0], -box[1]);
                }
                fills.push(fill);
                continue;
            }
            if ("g".equals(tag)) {
                fills.push(fill);
                continue;
            }
            if (canvas == null || fill == Color.TRANSPARENT) {
                continue;
            }
            paint.setColor(fill);
            if ("rect".equals(tag)) {
                float x = number(parser, "x", 0);
                float y = number(parser, "y", 0);
                canvas.drawRect(x, y, x + number(parser, "width", 0), y + number(parser, "height", 0), paint);
            } else if ("circle".equals(tag)) {
                canvas.drawCircle(number(parser, "cx", 0), number(parser, "cy", 0), number(parser, "r", 0), paint);
            } else if ("path".equals(tag)) {
                canvas.drawPath(path(parser.getAttributeValue(null, "d")), paint);
            }
        }
        if (canvas == null) {
            throw new IllegalArgumentException("no svg element");
        }
        picture.endRecording();
        return new SVG(picture);
    }

    /** "none" gives TRANSPARENT: the shape is not drawn. */
    private static int fill(String value, int inherited) {
        if (value == null) {
            return inherited;
        }
        value = value.trim();
        if ("none".equals(value)) {
            return Color.TRANSPARENT;
        }
        if (value.length() == 4 && value.startsWith("#")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        return Color.parseColor(value);
    }

    private static float number(XmlPullParser parser, String name, float fallback) {
        float[] values = numbers(parser.getAttributeValue(null, name));
        return values.length > 0 ? values[0] : fallback;
    }

    private static float[] numbers(String text) {
        if (text == null) {
            return new float[0];
        }
        Matcher m = NUMBER.matcher(text);
        float[] out = new float[text.length()];
        int n = 0;
        while (m.find()) {
            out[n++] = Float.parseFloat(m.group());
        }
        return java.util.Arrays.copyOf(out, n);
    }

    private static Path path(String d) {
        Path path = new Path();
        Matcher m = Pattern.compile("([MmLlHhVvCcQqZz])([^MmLlHhVvCcQqZz]*)").matcher(d == null ? "" : d);
        float x = 0, y = 0, startX = 0, startY = 0;
        while (m.find()) {
            char cmd = m.group(1).charAt(0);
            boolean rel = Character.isLowerCase(cmd);
            float[] a = numbers(m.group(2));
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    for (int i = 0; i + 1 < a.length; i += 2) {
                        x = rel ? x + a[i] : a[i];
                        y = rel ? y + a[i + 1] : a[i + 1];
                        if (i == 0) {
                            path.moveTo(x, y);
                            startX = x;
                            startY = y;
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    break;
                case 'L':
                    for (int i = 0; i + 1 < a.length; i += 2) {
                        x = rel ? x + a[i] : a[i];
                        y = rel ? y + a[i + 1] : a[i + 1];
                        path.lineTo(x, y);
                    }
                    break;
                case 'H':
                    for (float v : a) {
                        x = rel ? x + v : v;
                        path.lineTo(x, y);
                    }
                    break;
                case 'V':
                    for (float v : a) {
                        y = rel ? y + v : v;
                        path.lineTo(x, y);
                    }
                    break;
                case 'C':
                    for (int i = 0; i + 5 < a.length; i += 6) {
                        float ox = rel ? x : 0, oy = rel ? y : 0;
                        path.cubicTo(ox + a[i], oy + a[i + 1], ox + a[i + 2], oy + a[i + 3], ox + a[i + 4], oy + a[i + 5]);
                        x = ox + a[i + 4];
                        y = oy + a[i + 5];
                    }
                    break;
                case 'Q':
                    for (int i = 0; i + 3 < a.length; i += 4) {
                        float ox = rel ? x : 0, oy = rel ? y : 0;
                        path.quadTo(ox + a[i], oy + a[i + 1], ox + a[i + 2], oy + a[i + 3]);
                        x = ox + a[i + 2];
                        y = oy + a[i + 3];
                    }
                    break;
                default:
                    path.close();
                    x = startX;
                    y = startY;
                    break;
            }
        }
        return path;
    }
}
