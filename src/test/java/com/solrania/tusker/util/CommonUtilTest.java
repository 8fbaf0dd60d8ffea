package com.solrania.tusker.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void fullStorageCleanupKeepsSignaturesOfTheLastHour() throws IOException {
        File download = new File(Const.APP_DIRECTORY, "download");
        download.mkdirs();
        File photo = file(download, "consgt_IMG_1.jpg", 31 * 1024 * 1024, 0);
        File oldAck = file(download, "s_ack_1.png", 10, 2 * 3600000L);
        File newAck = file(download, "s_ack_2.png", 10, 10 * 60000L);

        CommonUtil.getInstance().getOutputMediaFileUri(CommonUtil.MEDIA_TYPE_IMAGE, "OD1");

        assertFalse(photo.exists());
        assertFalse(oldAck.exists());
        assertTrue(newAck.exists());
    }

    private static File file(File dir, String name, long size, long age) throws IOException {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }
}
