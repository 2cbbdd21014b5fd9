package com.belrefen.media.pdf;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The handout reader with a file it can't open. (Its pages can't be tested here: Robolectric has no PdfRenderer or
 * PdfDocument, their native parts return nothing, so no PDF can be made or read.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDFReaderActivityTest {

    private static PDFReaderActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFReaderActivity.class);
        intent.putExtra("FileName", file.getAbsolutePath());
        intent.putExtra("Title", "第一章讲义");
        return Robolectric.buildActivity(PDFReaderActivity.class, intent).setup().get();
    }

    @Test
    public void aMissingHandoutClosesTheReader() {
        PDFReaderActivity reader = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.pdf"));
        assertTrue(reader.isFinishing());
    }
}
