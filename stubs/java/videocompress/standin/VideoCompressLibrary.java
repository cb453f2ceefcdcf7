// Stand-in for the native video library "videocompress" (an ffmpeg build), which cannot be had.
// The C stand-in stubs/native/videocompress.c forwards the native methods of
// com.sellelor.uc.base.media.VideoCompressUtil here, and this class hands the work to the ffmpeg
// program of the machine (Debian's ffmpeg).
//
// compressVideo: runs the ffmpeg argument list the app builds ("ffmpeg -y -i <in> ... <out>") with
// that program; 0 when it succeeded, 1 otherwise.
// getInfo: runs the list it is given ("ffmpeg -i <file>") and returns the file's streams as the
// library describes them, one section a stream separated by '$'. A video stream is written in the
// library's field order "Video: codec, pixel format, WxH, bit rate, SAR x:y, DAR x:y, fps, tbr,
// tbn, tbc" (this ffmpeg prints SAR/DAR beside the size and no tbc: a field it does not print reads
// "N/A"); an audio stream is ffmpeg's own line. A file without streams gives an empty string.
package videocompress.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoCompressLibrary {
    private VideoCompressLibrary() {
    }

    public static int compressVideo(String[] cmdLine) {
        if (cmdLine == null || cmdLine.length < 2) {
            return 1;
        }
        try {
            return run(cmdLine).exitCode == 0 ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getInfo(String[] cmdLine) {
        if (cmdLine == null || cmdLine.length < 2) {
            return "";
        }
        String output;
        try {
            output = run(cmdLine).output;
        } catch (Exception e) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String line : output.split("\n")) {
            line = line.trim();
            if (!line.startsWith("Stream #")) {
                continue;
            }
            int video = line.indexOf("Video: ");
            if (video != -1) {
                line = line.substring(0, video) + "Video: " + videoFields(line.substring(video + 7));
            } else if (line.indexOf("Audio: ") == -1) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('$');
            }
            sb.append(line);
        }
        return sb.toString();
    }

    /** ffmpeg's video description in the library's ten fields. */
    private static String videoFields(String description) {
        List<String> parts = splitTopLevel(description);
        String codec = parts.isEmpty() ? "N/A" : parts.get(0);
        String pix = parts.size() > 1 ? parts.get(1) : "N/A";
        String size = "N/A";
        String sar = "SAR N/A";
        String dar = "DAR N/A";
        String bitrate = "N/A";
        String fps = "N/A fps";
        String tbr = "N/A tbr";
        String tbn = "N/A tbn";
        String tbc = "N/A tbc";
        for (int i = 2; i < parts.size(); i++) {
            String part = parts.get(i).replace("(default)", "").trim();
            if (part.matches("\\d+x\\d+.*")) {
                int bracket = part.indexOf('[');
                size = bracket == -1 ? part : part.substring(0, bracket).trim();
                if (bracket != -1) {
                    String[] aspect = part.substring(bracket + 1, part.indexOf(']', bracket)).split(" ");
                    if (aspect.length == 4) {
                        sar = aspect[0] + " " + aspect[1];
                        dar = aspect[2] + " " + aspect[3];
                    }
                }
            } else if (part.endsWith("b/s")) {
                bitrate = part;
            } else if (part.endsWith(" fps")) {
                fps = part;
            } else if (part.endsWith(" tbr")) {
                tbr = part;
            } else if (part.endsWith(" tbn")) {
                tbn = part;
            } else if (part.endsWith(" tbc")) {
                tbc = part;
            }
        }
        return codec + ", " + pix + ", " + size + ", " + bitrate + ", " + sar + ", " + dar + ", " + fps + ", " + tbr
                + ", " + tbn + ", " + tbc;
    }

    /** Splits at the commas that stand outside parentheses and brackets. */
    private static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(' || c == '[') {
                depth++;
            } else if (c == ')' || c == ']') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i).trim());
                start = i + 1;
            }
        }
        parts.add(s.substring(start).trim());
        return parts;
    }

    private static final class Result {
        int exitCode;
        String output;
    }

    /** Runs the list with the machine's ffmpeg (its first item names the program), output kept. */
    private static Result run(String[] cmdLine) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.add("-hide_banner");
        command.addAll(Arrays.asList(cmdLine).subList(1, cmdLine.length));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        Result result = new Result();
        result.exitCode = process.waitFor();
        result.output = new String(out.toByteArray(), Charset.forName("UTF-8"));
        return result;
    }
}
