// Stand-in for pdfium-android's PdfiumCore (com.shockwave.pdfium), whose pdfium library is native code
// that can't load on a desktop JVM: the members the PDF viewer calls, handed on to PDFBox, which opens
// the document, counts and measures its pages (in pixels at the screen's density, as pdfium does),
// renders them into the viewer's bitmaps and reads their links.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private static final Object lock = new Object();
    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] data = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        fd.close();
        return newDocument(data, password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        synchronized (lock) {
            return new PdfDocument(Loader.loadPDF(data, password));
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return doc.document.getNumberOfPages();
        }
    }

    /** pdfium opens a page before it is measured or drawn; PDFBox needs no such step. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        synchronized (lock) {
            PDRectangle box = doc.document.getPage(index).getCropBox();
            return new Size((int) (box.getWidth() * mCurrentDpi / 72), (int) (box.getHeight() * mCurrentDpi / 72));
        }
    }

    /** Draws the page, scaled to drawSizeX x drawSizeY, at (startX, startY) of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setBackground(Color.WHITE); // PDFBox clears the page with it
            graphics.translate(startX, startY);
            PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
            try {
                new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                        drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                graphics.dispose();
            }
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            bitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        }
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            try {
                doc.document.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /** The page's link annotations, their bounds in page coordinates. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            List<PdfDocument.Link> links = new ArrayList<>();
            try {
                for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                    if (annotation instanceof PDAnnotationLink) {
                        PDAnnotationLink link = (PDAnnotationLink) annotation;
                        PDAction action = link.getAction();
                        PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                        PDRectangle r = link.getRectangle();
                        links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()),
                                dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : null,
                                action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null));
                    }
                }
            } catch (IOException e) {
                // a page whose annotations can't be read has no links
            }
            return links;
        }
    }

    /** Page coordinates (origin at the bottom left) to the device's, the page drawn at (startX, startY). */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        PDRectangle box;
        synchronized (lock) {
            box = doc.document.getPage(pageIndex).getCropBox();
        }
        float sx = sizeX / box.getWidth(), sy = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * sx, startY + (box.getUpperRightY() - coords.top) * sy,
                startX + (coords.right - box.getLowerLeftX()) * sx, startY + (box.getUpperRightY() - coords.bottom) * sy);
    }
}
