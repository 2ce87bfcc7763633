// Stand-in for com.lzy.imagepicker.loader.ImageLoader (lzy ImagePicker is not served on Maven Central).
// The app supplies the implementation; ImageGridActivity draws its thumbnails through displayImage.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
