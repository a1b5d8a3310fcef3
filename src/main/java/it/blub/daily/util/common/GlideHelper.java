/*
 * Wraps Glide calls that load image files into ImageViews and clear them. Each load uses a cache
 * signature tied to the file's modification time.
 */
package it.blub.daily.util.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public class GlideHelper extends AppGlideModule {

    public static void clear(View target) {
        Glide.with(target).clear(target);
    }

    // The key changes whenever the file is modified, so cached images are refreshed.
    public static ObjectKey getSignature(File file) {
        // Joins the parent folder name, the file name and the last-modified milliseconds with '#'
        // separators.
        return new ObjectKey(String.format("%s#%s#%s", file.getParentFile().getName(), file.getName(), file.lastModified()));
    }

    public static void loadImage(ImageView view, File file) {
        // A null file starts no request and leaves the view showing whatever it already shows.
        if (file != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(view).load(file);
            requestBuilder.signature(getSignature(file)).into(view);
        }
    }
}
