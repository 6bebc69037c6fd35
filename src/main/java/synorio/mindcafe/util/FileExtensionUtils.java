/*
 * Extracts a file name's extension, giving null for null input, no dot, or a name whose only dot
 * is first.
 */
package synorio.mindcafe.util;

public class FileExtensionUtils {

    public static String getFileExtension(String fileName) {
        String ext = null;
        if (fileName != null) {
            int dot = fileName.lastIndexOf(".");
            int len = fileName.length();

            // A dot at index 0 gives null, so ".profile" has no extension, while "a." gives an
            // empty string.
            if (dot > 0 && len > dot) {
                ext = fileName.substring(dot + 1);
            }
        }
        return ext;
    }
}
