package data;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A file found on storage (a picture, video, audio, document, APK or a QQ/WeChat file), or a group
 * of them: an album, or a date header whose files are in {@link #list}.
 */
public class AllFileEntity extends BaseExpandNode {
    public int id;
    public String name = "";
    /** Bytes; for a group, what its files hold. */
    public long size;
    public String path = "";
    /** The number of pictures of an album; the duration in ms of an audio file. */
    public long count;
    /** The singer of an audio file; the package name of an APK. */
    public String artist;
    public Drawable icon;
    public boolean select;
    /** The duration in ms of a video; negative until known. */
    public long longTime = -1;
    /** Seconds for MediaStore rows, milliseconds for files found by a folder scan. */
    public long dateModified;
    /** 0 other, 1 picture, 2 voice, 3 video. */
    public int fileType;
    public String bucketId = "";
    /** The files of a group. */
    public List<BaseNode> list = new ArrayList<>();

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void addItem(AllFileEntity item) {
        list.add(item);
    }

    @Override
    public List<BaseNode> getChildNode() {
        return list;
    }
}
