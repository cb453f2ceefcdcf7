// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose decoder is native code
// that can't load on a desktop JVM: the GIF's frames are decoded with the JDK's javax.imageio GIF
// reader into Android bitmaps and drawn in turn. Data that is not a GIF throws GifIOException.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class GifDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap[] frames;
    private final int[] delays;
    private final int width;
    private final int height;
    private int current;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % frames.length;
            invalidateSelf();
        }
    };

    public GifDrawable(String filePath) throws IOException {
        this(file(filePath));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(read(assets.open(assetName)));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try {
            ImageInputStream in = new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes));
            if (!reader.getOriginatingProvider().canDecodeInput(in)) {
                throw new IOException("no GIF header");
            }
            reader.setInput(in);
            Element screen = child(reader.getStreamMetadata(), "LogicalScreenDescriptor");
            width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            int count = reader.getNumImages(true);
            frames = new Bitmap[count];
            delays = new int[count];
            // each frame is drawn over the ones before it, at its place on the logical screen
            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] pixels = new int[width * height];
            for (int i = 0; i < count; i++) {
                IIOMetadata metadata = reader.getImageMetadata(i);
                Element place = child(metadata, "ImageDescriptor");
                Element control = child(metadata, "GraphicControlExtension");
                int left = Integer.parseInt(place.getAttribute("imageLeftPosition"));
                int top = Integer.parseInt(place.getAttribute("imageTopPosition"));
                BufferedImage frame = reader.read(i);
                canvas.getGraphics().drawImage(frame, left, top, null);
                canvas.getRGB(0, 0, width, height, pixels, 0, width);
                frames[i] = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                delays[i] = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
                if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod"))) {
                    canvas.setRGB(left, top, frame.getWidth(), frame.getHeight(), new int[frame.getWidth() * frame.getHeight()], 0, frame.getWidth());
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new GifIOException("not a GIF: " + e.getMessage(), e);
        } finally {
            reader.dispose();
        }
    }

    private static byte[] file(String filePath) throws GifIOException {
        try {
            return Files.readAllBytes(Paths.get(filePath));
        } catch (IOException e) {
            throw new GifIOException("can't open " + filePath, e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static Element child(IIOMetadata metadata, String name) {
        NodeList nodes = ((Element) metadata.getAsTree(metadata.getNativeMetadataFormatName())).getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /** One loop of the animation, in milliseconds. */
    public int getDuration() {
        int duration = 0;
        for (int delay : delays) {
            duration += delay;
        }
        return duration;
    }

    public void recycle() {
        unscheduleSelf(nextFrame);
        for (Bitmap frame : frames) {
            frame.recycle();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames[current].isRecycled()) {
            return;
        }
        canvas.drawBitmap(frames[current], null, getBounds(), paint);
        if (frames.length > 1) {
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + delays[current]);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
