/*
 * Loads the whole EDID text file and rejoins its lines with CRLF.
 */
package edid;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads what the box's HDMI driver publishes of the TV's EDID: "key: value" lines such as
 * "Rx Manufacturer Name: SAM" or "Rx Product Name: …".
 */
public final class EdidReader {
    /**
     * The system property that names the file to read; the driver's file by default.
     */
    public static final String PATH_PROPERTY = "edid.path";
    public static final String DEFAULT_PATH = "/sys/class/amhdmitx/amhdmitx0/edid";

    /**
     * The text with CRLF line ends, as KwManager splits it.
     */
    public static String read() throws IOException {
        // Setting the property points the reader at another file; when it is unset, the driver
        // path is used.
        String path = System.getProperty(PATH_PROPERTY, DEFAULT_PATH);
        // readAllLines drops the original line ends, so the result has no trailing CRLF. A missing
        // file or bad UTF-8 throws an IOException.
        return String.join("\r\n", Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
    }
}
