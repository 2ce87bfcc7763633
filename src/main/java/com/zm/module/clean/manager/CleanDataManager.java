/*
 * A scan makes three passes over the shared storage: Android/data, then Android/obb, then the rest
 * of the tree. All entries go into one list, and each passes through add, which skips empty ones
 * and grows the running total. clean works apart from scanning; it deletes the paths held by the
 * junk tree nodes the caller passes in.
 */
package com.zm.module.clean.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.data.info.CleanSpicialAppInfo;
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import utils.FileDeleter;

/**
 * Finds and deletes junk on the shared storage (type 0, the junk scan, is the only kind). A scan runs
 * on a worker thread and reports the running total to the SizeCallback, then the entries to the
 * ScanListener, from that thread. It finds:
 * - app caches, Android/data/PACKAGE/cache of installed apps (TYPE_JSONDATA_APP, TYPE_CACHE);
 * - what uninstalled apps left, Android/data/PACKAGE and Android/obb/PACKAGE (TYPE_JSONDATA_UNINSTALL);
 * - ad caches, folders named like AD_FOLDERS (TYPE_JSONDATA_APP, TYPE_AD);
 * - logs and temporary files, *.log and *.tmp (TYPE_JSONDATA_APP, TYPE_CACHE);
 * - install packages, *.apk (TYPE_JSONDATA_APK).
 * Outside Android/ the app of an entry is its top folder on the storage.
 */
public class CleanDataManager {

    public interface ScanListener<T> {
        void onScanFinished(List<T> list);
    }

    public interface SizeCallback {
        void onSizeChanged(long totalSize);
    }

    /**
     * Folder names are compared in lower case against this set; a matching folder is taken whole
     * and not searched further.
     */
    private static final Set<String> AD_FOLDERS = new HashSet<>(Arrays.asList("ad", "ads", "adcache", "splashad", "splash_ad"));
    /**
     * walk lists folders at depths 0 through 8 below the storage root, which is nine levels, and
     * ignores anything deeper.
     */
    private static final int MAX_DEPTH = 8;

    private final Context context;
    private final int type;
    /**
     * The lower-bounded wildcard lets a listener typed for a supertype, such as
     * BaseCleanSpicialInfo, receive the list.
     */
    private ScanListener<? super CleanSpicialAppInfo> scanListener;
    private SizeCallback sizeCallback;
    private long total;

    public CleanDataManager(Context context, int type) {
        // Holding only the application context stops the worker thread from keeping an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.type = type;
    }

    public void setScanListener(ScanListener<? super CleanSpicialAppInfo> scanListener) {
        this.scanListener = scanListener;
    }

    public void setSizeCallback(SizeCallback sizeCallback) {
        this.sizeCallback = sizeCallback;
    }

    public void startScan() {
        new Thread(() -> {
            List<CleanSpicialAppInfo> found = new ArrayList<>();
            // The total is reset for each scan, so the SizeCallback reports only this scan's
            // total.
            total = 0;
            File root = Environment.getExternalStorageDirectory();
            scanAppFolders(new File(root, "Android/data"), true, found);
            scanAppFolders(new File(root, "Android/obb"), false, found);
            // The top-level Android folder is skipped in this walk because the two passes above
            // already cover it.
            walk(root, root, 0, found);
            // The listener is read when the scan ends, so a listener set during the scan still
            // gets the list.
            ScanListener listener = scanListener;
            if (listener != null) {
                listener.onScanFinished(found);
            }
        }, "junk-scan-" + type).start();
    }

    /**
     * Deletes what the checked nodes hold: all entries of a type node, the entries of an app node.
     * With sync the work runs on this thread, otherwise on a worker.
     */
    public void clean(List<CleanSpicialAppItemInfo> items, boolean sync) {
        // The copy is taken on the calling thread, so later changes to the caller's list do not
        // change what gets deleted.
        List<CleanSpicialAppItemInfo> nodes = new ArrayList<>(items);
        Runnable work = () -> {
            for (CleanSpicialAppItemInfo node : nodes) {
                // A type node (level 1000) deletes the raw entries it was built from; a node at
                // any other level deletes its own entries.
                List<BaseCleanSpicialInfo> entries = node.getNodeLevel() == 1000 ? node.getChildItem() : node.getChildItemInfo2();
                for (BaseCleanSpicialInfo entry : entries) {
                    FileDeleter.delete(entry.getPath());
                }
            }
        };
        if (sync) {
            work.run();
        } else {
            new Thread(work, "junk-clean").start();
        }
    }

    private void scanAppFolders(File dir, boolean withCache, List<CleanSpicialAppInfo> found) {
        File[] packages = dir.listFiles();
        if (packages == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (File folder : packages) {
            // This app's own folder is never offered as junk.
            if (!folder.isDirectory() || folder.getName().equals(context.getPackageName())) {
                continue;
            }
            String pkg = folder.getName();
            ApplicationInfo app = installed(pm, pkg);
            if (app == null) {
                // An uninstalled package's folder is taken whole, and its package name serves as
                // the app name.
                add(found, folder, pkg, pkg, "TYPE_JSONDATA_UNINSTALL", "");
            } else if (withCache) {
                add(found, new File(folder, "cache"), pm.getApplicationLabel(app).toString(), pkg, "TYPE_JSONDATA_APP", "TYPE_CACHE");
            }
        }
    }

    private void walk(File root, File dir, int depth, List<CleanSpicialAppInfo> found) {
        File[] files = dir.listFiles();
        if (files == null || depth > MAX_DEPTH) {
            return;
        }
        for (File file : files) {
            if (depth == 0 && file.getName().equals("Android")) {
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            // For root/Tencent/MicroMsg/a.log the owner is "Tencent"; a file directly under the
            // root is its own owner.
            String owner = topFolder(root, file);
            if (file.isDirectory()) {
                if (AD_FOLDERS.contains(name)) {
                    add(found, file, owner, "", "TYPE_JSONDATA_APP", "TYPE_AD");
                } else {
                    walk(root, file, depth + 1, found);
                }
            } else if (name.endsWith(".apk")) {
                // This returns null when the file cannot be read as a package; the entry is still
                // added, with the file name as its label and an empty package.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                String label = file.getName();
                String pkg = "";
                if (info != null && info.applicationInfo != null) {
                    // Pointing both source paths at the archive lets loadLabel read the label from
                    // the APK's own resources.
                    info.applicationInfo.sourceDir = file.getPath();
                    info.applicationInfo.publicSourceDir = file.getPath();
                    label = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
                    pkg = info.packageName;
                }
                add(found, file, label, pkg, "TYPE_JSONDATA_APK", "");
            } else if (name.endsWith(".log") || name.endsWith(".tmp")) {
                add(found, file, owner, "", "TYPE_JSONDATA_APP", "TYPE_CACHE");
            }
        }
    }

    private void add(List<CleanSpicialAppInfo> found, File file, String appName, String pkg, String dataType, String garbageType) {
        long size = sizeOf(file);
        // Empty files, empty folders and missing paths are dropped, so the callback fires only
        // when the total grows.
        if (size <= 0) {
            return;
        }
        found.add(new CleanSpicialAppInfo(file.getPath(), size, appName, pkg, dataType, garbageType));
        total += size;
        SizeCallback callback = sizeCallback;
        if (callback != null) {
            callback.onSizeChanged(total);
        }
    }

    private static String topFolder(File root, File file) {
        File top = file;
        while (top.getParentFile() != null && !root.equals(top.getParentFile())) {
            top = top.getParentFile();
        }
        return top.getName();
    }

    private static long sizeOf(File file) {
        // A file gives its length and a folder the sum of everything under it; a folder that
        // cannot be listed counts as zero.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static ApplicationInfo installed(PackageManager pm, String pkg) {
        try {
            // NameNotFoundException means no installed app has that package, and the method
            // returns null.
            return pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
