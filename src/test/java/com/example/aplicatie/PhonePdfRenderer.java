/*
 * Replaces PdfDocument's native calls in Robolectric with a minimal PDF writer. Starting a page
 * records its size and returns a raster canvas for the app to draw on. Finishing the page appends
 * that size to the page list. The write call then outputs a catalog, a page tree and one page
 * object per finished page with its MediaBox, followed by a cross-reference table of byte offsets.
 * Each page must be finished before the next one starts, because only the last started size is
 * held.
 */
package com.example.aplicatie;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part in the tests: the native PDF renderer behind android.graphics.pdf.PdfDocument,
 * which Robolectric has none of. It writes a plain valid PDF with the pages the app started, in
 * their sizes; what the app draws on them is not rendered.
 */
@Implements(PdfDocument.class)
public class PhonePdfRenderer {

    /**
     * One width and height pair per finished page, in finishing order.
     */
    private final List<int[]> pages = new ArrayList<>();
    /**
     * Static because nativeStartPage is static; it holds only the most recent start.
     */
    private static int[] lastStarted;

    @Implementation
    protected long nativeCreateDocument() { return 1; }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom)
            throws Exception {
        lastStarted = new int[]{width, height};
        // a canvas of the host's graphics, for the app to draw on
        java.lang.reflect.Method raster = android.graphics.Canvas.class.getDeclaredMethod("nInitRaster", long.class);
        raster.setAccessible(true);
        // nInitRaster with 0 returns a native canvas handle that is not tied to any bitmap, so
        // drawings have no visible result.
        return (long) raster.invoke(null, 0L);
    }

    @Implementation
    protected void nativeFinishPage(long doc) { pages.add(lastStarted); }

    @Implementation
    protected void nativeClose(long doc) {}

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        // Only US-ASCII is written, so the byte count equals the character count, which keeps
        // every recorded offset exact.
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Page objects are numbered from 3 because 1 is the catalog and 2 the page tree; with two
        // pages, kids is "3 0 R 4 0 R ".
        for (int i = 0; i < pages.size(); i++) kids.append(3 + i).append(" 0 R ");
        // Each offset is taken just before its object is written; the xref entries must follow
        // object order 1, 2, 3, and so on.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (3 + i) + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i)[0] + " "
                    + pages.get(i)[1] + "] >> endobj\n");
        }
        int xref = pdf.size();
        // The table starts with the free object 0, so it has one more entry than offsets; with two
        // pages that is "0 5".
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is a 10-digit zero-padded offset followed by generation 00000, as the
        // fixed-width xref format requires.
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        // startxref points at the byte where the xref keyword begins, recorded before the table
        // was written.
        write(pdf, "trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
