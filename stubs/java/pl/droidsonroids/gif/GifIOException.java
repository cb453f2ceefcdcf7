// Stand-in for android-gif-drawable's GifIOException (pl.droidsonroids.gif): the error a GifDrawable
// gives for data that is not a GIF.
package pl.droidsonroids.gif;

import java.io.IOException;

public class GifIOException extends IOException {

    GifIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
