// Stand-in for the native video library "videocompress" (an ffmpeg build), which cannot be had.
// The C stand-in stubs/native/videocompress.c forwards the native methods of
// com.sellelor.uc.base.media.VideoCompressUtil here.
//
// compressVideo: takes the ffmpeg argument list ("ffmpeg -y -i <in> ... <out>") and copies the
// input to the output unchanged (no transcoding); 0 on success, 1 otherwise.
// getInfo: takes "ffmpeg -i <file>" and describes the streams in ffmpeg's wording, one section a
// stream separated by '$', from the sample-entry codes found in an MP4/3GP file (avc1, hvc1/hev1,
// mp4v for video; mp4a, samr for audio). Size, bit rate and rates are not measured and read
// "unknown"; a file without any known code gives an empty string.
package videocompress.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

public final class VideoCompressLibrary {
    private VideoCompressLibrary() {
    }

    public static int compressVideo(String[] cmdLine) {
        String in = argAfter(cmdLine, "-i");
        if (in == null || cmdLine.length == 0) {
            return 1;
        }
        String out = cmdLine[cmdLine.length - 1];
        if (out.equals(in) || !new File(in).isFile()) {
            return 1;
        }
        try {
            InputStream is = new FileInputStream(in);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            is.close();
            os.close();
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getInfo(String[] cmdLine) {
        String in = argAfter(cmdLine, "-i");
        if (in == null || !new File(in).isFile()) {
            return "";
        }
        String data;
        try {
            data = new String(Files.readAllBytes(new File(in).toPath()), Charset.forName("ISO-8859-1"));
        } catch (Exception e) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String video = data.contains("avc1") ? "h264" : (data.contains("hvc1") || data.contains("hev1")) ? "hevc"
                : data.contains("mp4v") ? "mpeg4" : null;
        if (video != null) {
            sb.append("Stream #0:0: Video: ").append(video)
                    .append(", unknown, unknown, unknown, unknown, unknown, unknown, unknown, unknown, unknown");
        }
        String audio = data.contains("mp4a") ? "aac" : data.contains("samr") ? "amr_nb" : null;
        if (audio != null) {
            if (sb.length() > 0) {
                sb.append('$');
            }
            sb.append("Stream #0:1: Audio: ").append(audio).append(", unknown");
        }
        return sb.toString();
    }

    private static String argAfter(String[] args, String flag) {
        if (args == null) {
            return null;
        }
        for (int i = 0; i + 1 < args.length; i++) {
            if (flag.equals(args[i])) {
                return args[i + 1];
            }
        }
        return null;
    }
}
