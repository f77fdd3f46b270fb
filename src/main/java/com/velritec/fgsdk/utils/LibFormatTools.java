/*
 * Holds one shared instance whose Bitmap2Bytes encodes a bitmap as PNG bytes in memory. The
 * quality value 100 has no effect, because PNG is lossless.
 */
package com.velritec.fgsdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class LibFormatTools {

    private static final LibFormatTools tools = new LibFormatTools();

    public static LibFormatTools getInstance() {
        return tools;
    }

    /**
     * Bitmap2Bytes:PNG格式的字节
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
