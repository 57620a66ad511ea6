/*
 * Loads the package list bundled as the asset pkglist.txt. The bytes are read in 1 KB chunks,
 * decoded to text and parsed as a JSON list of strings.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.melnodex.video.utils.ParseUtils;

import org.cocos2dx.javascript.App;

public class PackageListLoader {

    public static List<String> loadPackageList() {
        List<String> packageList = new ArrayList<>();
        try {
            InputStream inputStream = App.getInstance().getAssets().open("pkglist.txt");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            // Decodes the bytes with the platform default charset.
            String json = byteArrayOutputStream.toString();
            inputStream.close();
            packageList = ParseUtils.parseList(json, String.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packageList;
    }
}
