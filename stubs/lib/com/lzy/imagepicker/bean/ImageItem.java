// Stand-in for com.lzy.imagepicker.bean.ImageItem (lzy ImagePicker is not served on Maven Central).
// One picked image, as ImageGridActivity returns it under ImagePicker.EXTRA_RESULT_ITEMS.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    /** Absolute path of the image file. */
    public String path;
}
