/*
 * Scans for junk files, groups the results into a two-level tree kept in the static GARBAGE_NODES
 * list, shows that tree in a RecyclerView and removes the checked parts after cleaning.
 * loadGarbageData registers scan and size callbacks on the data manager and starts the scan; both
 * callbacks post Handler messages that the base class routes to onLoaded or onSizeUpdated, which
 * then call the DataCallback. createRecyclerView reuses a non-empty tree or starts that load.
 * removeCheckedItems records stats and collects checked nodes into checkedItems, and startLoading
 * passes whatever that list holds to the data manager's clean on a new thread.
 */
package com.zm.module.clean.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.cp.sdk.common.utils.AppUtils;
import com.cp.sdk.common.utils.LogUtils;
import com.zm.common.BaseApplication;
import com.zm.common.router.Router;
import com.zm.module.clean.component.adapter.GarbageAdapterCallbacks;
import com.zm.module.clean.component.adapter.GarbageDetailAdapter;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.data.info.CleanSpicialAppInfo;
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo;
import com.zm.module.clean.manager.CleanDataManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.CleanStats;

public class CleanPresenter extends CleanBasePresenter {
    public static final String TAG = CleanPresenter.class.getSimpleName();
    // 文件大小展示格式 保留1位小数
    private static DecimalFormat SIZE_FORMAT = new DecimalFormat("0.0");
    // 垃圾的树 外层：类别级别  内层：应用级别
    public static List<BaseNode> GARBAGE_NODES = new ArrayList<>();
    /**
     * Replaced by every createRecyclerView call; load results are pushed into the adapter that
     * call created.
     */
    private GarbageDetailAdapter adapter;
    /**
     * Set through setSizeListener; adapter selection changes are dropped while it is null.
     */
    private SizeListener sizeListener;
    // 选中的实例
    private List<CleanSpicialAppItemInfo> checkedItems = new ArrayList<>();

    public CleanPresenter(Activity activity, Router router) {
        super(activity, router, 0);
    }

    public interface CompleteCallback {
        void onComplete();
    }

    public interface SizeListener {
        void onSizeChanged(long totalSize);
    }

    // 计算当前选择的大小，出错时返回0
    public static long computeCheckedSize() {
        // A checked category counts whole; an unchecked one contributes only its checked app
        // children, so no size is counted twice. Example: an unchecked category with children of
        // 100 (checked) and 200 (unchecked) adds 100.
        long total = 0;
        // total is assigned only after the loop, so an exception such as a failed cast discards
        // the partial sum.
        try {
            if (GARBAGE_NODES == null || GARBAGE_NODES.size() <= 0 ) {
                return total;
            }
            long sum = 0;
            for (int i = 0; i < GARBAGE_NODES.size(); i++) {
                CleanSpicialAppItemInfo node = (CleanSpicialAppItemInfo)GARBAGE_NODES.get(i);
                if (node.isChecked()) {
                    sum += node.getSize();
                } else {
                    if (node.getChildItemInfo() == null || node.getChildItemInfo().size() <= 0) {
                        continue;
                    } else {
                        for (int k = 0; k < node.getChildItemInfo().size(); k++) {
                            // 第二级
                            CleanSpicialAppItemInfo appNode = (CleanSpicialAppItemInfo)node.getChildItemInfo().get(k);
                            if (appNode.isChecked()) {
                                sum += appNode.getSize();
                            }
                        }
                    }
                }
            }
            total = sum;
        } catch (Exception ex) {

        }
        return total;
    }

    public static String formatSize(long size) {
        // Steps through binary units, keeping one decimal above bytes; negatives print as 0B.
        // Example: 1536 gives 1.5KB and 1048576 gives 1.0MB; anything from 1024^3 up stays in GB.
        return size < 1024
                ? ((size < 0 ? 0 : size) + "B")
                : ((size < 1024*1024
                ? (SIZE_FORMAT.format(size*1.0/1024)+"KB")
                : (size < 1024*1024*1024
                ? (SIZE_FORMAT.format(size*1.0/1024/1024) + "MB")
                : (SIZE_FORMAT.format(size*1.0/1024/1024/1024) + "GB"))));
    }

    public static String typeTitle(String s) {
        // Maps the four category keys to display titles (cache junk, ad junk, install packages,
        // uninstall leftovers); any other key, including null, yields an empty string.
        return "TYPE_CACHE".equals(s)
                ? "缓存垃圾"
                : "TYPE_AD".equals(s)
                ? "广告垃圾"
                : "TYPE_APK".equals(s)
                ? "安装包"
                : "TYPE_UNINSTALL".equals(s)
                ? "卸载残留"
                : "";
    }

    // 在子线程中执行
    private void scanGarbage() {
        // Calls dataManager.clean, not a scan, with the items collected by the last
        // removeCheckedItems call.
        dataManager.clean(checkedItems, true);
    }

    // 构造树
    private List<BaseNode> buildNodes(List<CleanSpicialAppInfo> data) {
        // seenPaths is cleared on every build, so duplicates are dropped only within one scan
        // result; the first entry for a path wins.
        this.seenPaths.clear();
        List<BaseNode> res = new ArrayList<>();
        // Null or empty input leaves res empty, and the second pass below then does nothing.
        if (data != null && data.size() > 0) {
            // 根据类型分类节点
            HashMap<String, CleanSpicialAppItemInfo> map = new HashMap<>();
            for (CleanSpicialAppInfo info: data) {
                // 增加重复性校验
                if (this.seenPaths.contains(info.getPath())) {
                    LogUtils.debug("重复的文件：" + info.getPath());
                    continue;
                } else {
                    this.seenPaths.add(info.getPath());
                }

                // Normalizes the data type into a category key: app entries use their own garbage
                // type, uninstall and APK entries map to TYPE_UNINSTALL and TYPE_APK, and any
                // other value is kept as is and forms its own category.
                String type = info.getJsonDataType();
                if ("TYPE_JSONDATA_APP".equals(type)) {
                    type = info.getGarbagetype();
                } else if ("TYPE_JSONDATA_UNINSTALL".equals(type)) {
                    type = "TYPE_UNINSTALL";
                } else if ("TYPE_JSONDATA_APK".equals(type)) {
                    type = "TYPE_APK";
                }
                // The first entry of a key creates a level-1000 category node, checked and
                // expanded, titled with the key that typeTitle can translate; later entries are
                // appended to the same node.
                if (!map.containsKey(type)) {
                    CleanSpicialAppItemInfo item = new CleanSpicialAppItemInfo();
                    item.setNodeLevel(1000);
                    item.setChecked(true);
                    item.setExpanded(true);
                    item.setTitle(type);
                    item.addItem(info);
                    map.put(type, item);
                } else {
                    CleanSpicialAppItemInfo item = map.get(type);
                    item.addItem(info);
                    map.put(type, item);
                }
            }
            // HashMap iteration sets the category order, so it is not guaranteed to match between
            // scans.
            for (String type: map.keySet()) {
                // 一级条目
                CleanSpicialAppItemInfo typeItem = map.get(type);
                if (typeItem != null && typeItem.getChildItem() != null && typeItem.getChildItem().size() > 0) {
                    res.add(typeItem);
                }
            }
        }
        // 继续嵌套 对应用级别做二级分类
        for (int i = 0; i < res.size(); i++) {
            CleanSpicialAppItemInfo typeWrapperNode = (CleanSpicialAppItemInfo)res.get(i);
            if (typeWrapperNode == null || typeWrapperNode.getChildItem() == null || typeWrapperNode.getChildItem().size() <= 0) {
                continue;
            }
            // Groups by app name only, so entries from different packages with the same name merge
            // and the icon comes from the first entry's package. Each app node starts checked and
            // collapsed, and its size sums its entries: 10 and 30 bytes give 40.
            HashMap<String, CleanSpicialAppItemInfo> appMap = new HashMap<>();
            for (BaseCleanSpicialInfo childInfo: typeWrapperNode.getChildItem()) {
                if (!appMap.containsKey(childInfo.getAppName())) {
                    CleanSpicialAppItemInfo appItem = new CleanSpicialAppItemInfo();
                    appItem.setNodeLevel(1001);
                    appItem.setChecked(true);
                    appItem.setExpanded(false);
                    appItem.setTitle(childInfo.getAppName());
                    appItem.setDrawable(AppUtils.getAppIcon(activity, childInfo.getPackageName()));
                    appItem.setSize(childInfo.getSize());
                    appItem.addItemInfo2(childInfo);

                    appMap.put(childInfo.getAppName(), appItem);
                } else {
                    CleanSpicialAppItemInfo appItem = appMap.get(childInfo.getAppName());
                    appItem.setSize(appItem.getSize() + childInfo.getSize());
                    appItem.addItemInfo2(childInfo);

                    appMap.put(childInfo.getAppName(), appItem);
                }
            }
            // 迭代 size 用于计算对应父节点的size
            long totalSize = 0;
            List<BaseNode> childItems = new ArrayList<>();
            // Only app nodes holding entries are kept, again in HashMap order, and the category
            // size becomes their sum, e.g. apps of 40 and 60 give 100.
            for (String key: appMap.keySet()) {
                CleanSpicialAppItemInfo appItem = appMap.get(key);
                if (appItem != null && appItem.getChildItemInfo2() != null && appItem.getChildItemInfo2().size() > 0) {
                    totalSize += appItem.getSize();
                    childItems.add(appItem);
                }
            }
            typeWrapperNode.setSize(totalSize);
            // App nodes go into the child item info list, which computeCheckedSize,
            // createRecyclerView and removeCheckedItems read; the raw entries stay in the child
            // item list.
            typeWrapperNode.setChildItemInfo(childItems);
        }
        return res;
    }

    // SP统计数据
    private void saveCleanStats() {
        // 今日累计清理 和 最近首次清理时间：统计
        SharedPreferences sp = BaseApplication.Companion.getApp().getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
        CleanStats.Companion cs = CleanStats.Companion;
        // Today's total restarts at the checked size on the first clean of the day and otherwise
        // accumulates: a stored 500 plus a checked 200 saves 700.
        long curAddup = cs.getTodayCleanedSize();
        long curSize = computeCheckedSize();
        if (!cs.isFirstCleanToday()) {
            curSize += curAddup;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("today_clean_addup_size", curSize);
        editor.putString("today_first_clean", cs.getFirstCleanTime());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public void startLoading() {
        // The clean runs on a new thread per call, so startLoading returns immediately.
        new Thread(() -> {
            scanGarbage();
        }).start();
    }

    @Override
    public void onLoaded(Object obj) {
        try {
            // Expects obj as the two-slot {DataCallback, List<BaseNode>} array posted by
            // loadGarbageData; other shapes are ignored, and a bad cast or an exception from the
            // callback is caught and printed.
            if (obj instanceof Object[]) {
                Object[] params = (Object[]) obj;
                if (params.length == 2) {
                    DataCallback callback = (DataCallback) params[0];
                    List<BaseNode> resultData = (List<BaseNode>) params[1];
                    callback.onDataLoaded(resultData);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewGroup buildView() {
        // Builds the list with no completion callback.
        return createRecyclerView(null);
    }

    @Override
    public void onSizeUpdated(Object obj) {
        try {
            // Expects {DataCallback, Long}; a null size fails on unboxing and is caught with the
            // other errors.
            if (obj instanceof Object[]) {
                Object[] params = (Object[]) obj;
                if (params.length == 2) {
                    DataCallback callback = (DataCallback) params[0];
                    long size = (Long) params[1];
                    callback.onSizeChanged(size);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public ViewGroup createRecyclerView(CompleteCallback callback) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Each adapter reports selected-size changes, which are forwarded to sizeListener only
        // when it is set.
        adapter = new GarbageDetailAdapter(activity, new GarbageAdapterCallbacks.SelectionListener() {
            @Override
            public void onSelectedSizeChanged(long totalSelectedSize) {
                if (sizeListener != null) {
                    sizeListener.onSizeChanged(totalSelectedSize);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight);
        // The slide-in animation plays only the first time each item is shown.
        adapter.setAnimationFirstOnly(true);

        // 已有数据时重置选中和展开状态后直接展示
        if (GARBAGE_NODES != null && GARBAGE_NODES.size() > 0) {
            // A non-empty tree skips scanning, and the completion callback is not called on this
            // path.
            for (int i = 0; i < GARBAGE_NODES.size(); i++) {
                CleanSpicialAppItemInfo c = (CleanSpicialAppItemInfo)GARBAGE_NODES.get(i);
                c.setChecked(true);
                c.setExpanded(true);
                if (c.getChildItemInfo() == null || c.getChildItemInfo().size() <= 0) {
                    continue;
                }
                for (int k = 0; k < c.getChildItemInfo().size(); k++) {
                    ((CleanSpicialAppItemInfo) c.getChildItemInfo().get(k)).setChecked(true);
                    ((CleanSpicialAppItemInfo) c.getChildItemInfo().get(k)).setExpanded(false);
                }
            }
            adapter.setNewData(GARBAGE_NODES);
            return recyclerView;
        }

        // With no data, a scan starts; onDataLoaded runs on the handler's thread, calls the
        // completion callback, then fills the adapter. Size updates during the scan are ignored
        // here.
        loadGarbageData(new DataCallback() {
            @Override
            public void onDataLoaded(List<BaseNode> nodes) {
                if (callback != null) {
                    callback.onComplete();
                }
                // loadGarbageData posts GARBAGE_NODES itself as nodes, so both names refer to the
                // same list.
                adapter.setNewData(GARBAGE_NODES);
            }

            @Override
            public void onSizeChanged(long totalSize) {

            }
        });
        return recyclerView;
    }

    public boolean removeCheckedItems() {
        // 清理之后 保存统计数据 包括  第一次清理时间 和 今日累计清理
        saveCleanStats();

        // saveCleanStats runs first because it measures checked sizes from GARBAGE_NODES before
        // they are removed below. isRemoved ends true only if every category was checked,
        // including when the tree is empty or dataManager is null.
        boolean isRemoved = true;
        // checkedItems is rebuilt on each call and later read by startLoading.
        checkedItems.clear();
        if (dataManager != null && GARBAGE_NODES.size() > 0) {
            for (int i = 0; i < GARBAGE_NODES.size(); i++) {
                CleanSpicialAppItemInfo node = (CleanSpicialAppItemInfo)GARBAGE_NODES.get(i);
                // A checked category is taken whole, otherwise its checked app nodes one by one,
                // the same rule computeCheckedSize uses.
                if (node.isChecked()) {
                    checkedItems.add(node);
                } else {
                    isRemoved = false;
                    List<BaseNode> exts = node.getChildItemInfo();
                    if (exts != null && exts.size() > 0) {
                        for (BaseNode el : exts) {
                            CleanSpicialAppItemInfo e = (CleanSpicialAppItemInfo)el;
                            if (e.isChecked()) {
                                checkedItems.add(e);
                            }
                        }
                    }
                }
            }
            // 从原数据中移除
            for (int i = 0; i < checkedItems.size(); i++) {
                // Category nodes leave GARBAGE_NODES directly; an app node is removed from the
                // first category whose child list contains it, and the search over categories then
                // stops.
                CleanSpicialAppItemInfo item = checkedItems.get(i);
                if (item.getNodeLevel() == 1000) {
                    GARBAGE_NODES.remove(item);
                } else if (item.getNodeLevel() == 1001) {
                    for (BaseNode node: GARBAGE_NODES) {
                        CleanSpicialAppItemInfo tmpItem = (CleanSpicialAppItemInfo)node;
                        if (tmpItem.getChildItemInfo() == null || tmpItem.getChildItemInfo().size() <= 0) {
                            continue;
                        }
                        if (tmpItem.getChildItemInfo().contains(item)) {
                            tmpItem.getChildItemInfo().remove(item);
                            break;
                        }
                    }
                }
            }
        }
        return isRemoved;
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }


    /**
     * Both methods are called on the handler's thread through onSizeUpdated and onLoaded, never
     * directly from the scan callbacks.
     */
    public interface DataCallback {

        void onSizeChanged(long totalSize);

        void onDataLoaded(List<BaseNode> nodes);
    }

    // 加载扫描
    public void loadGarbageData(DataCallback callback) {
        // On scan completion the static list is cleared and refilled in place, so every holder of
        // GARBAGE_NODES sees the rebuilt tree.
        dataManager.setScanListener(new CleanDataManager.ScanListener<CleanSpicialAppInfo>() {
            @Override
            public void onScanFinished(List<CleanSpicialAppInfo> infos) {
                // 重构数据
                GARBAGE_NODES.clear();
                List<BaseNode> nodes = buildNodes(infos);
                if (nodes.size() > 0) {
                    GARBAGE_NODES.addAll(nodes);
                }
                LogUtils.debug("完成回调丢给首页");
                // The handler moves delivery to its own thread; obj packs the callback and the
                // list into the two-slot array onLoaded expects.
                Message msg = new Message();
                msg.what = MSG_DATA_LOADED;
                msg.obj = new Object[]{callback, GARBAGE_NODES};
                handler.sendMessage(msg);
            }
        });

        // 大小回调
        dataManager.setSizeCallback(new CleanDataManager.SizeCallback() {
            @Override
            public void onSizeChanged(long totalSize) {
                // totalSize is boxed to a Long in the array, matching the cast in onSizeUpdated.
                Message msg = new Message();
                msg.what = MSG_SIZE_UPDATE;
                msg.obj = new Object[]{callback, totalSize};
                handler.sendMessage(msg);
            }
        });
        // Both listeners are set before the scan starts, so no early result finds them missing.
        dataManager.startScan();
    }
}
