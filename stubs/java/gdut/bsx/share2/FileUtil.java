/* Stand-in for the share library, which no registry serves: a content Uri for a file, through the app's FileProvider. */
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {

    /** The provider's authority is the package name + ".fileprovider" (the app's manifest). */
    public static Uri getFileUri(Context context, String shareContentType, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
