/*
 * Base for cleaning presenters: it owns the activity, router, a CleanDataManager built with the
 * constructor's type, and a Handler that calls back into this object. Subclasses post
 * MSG_SIZE_UPDATE or MSG_DATA_LOADED messages, and handleMessage passes each message's obj to
 * onSizeUpdated or onLoaded on the handler's thread. seenPaths is shared state for subclasses to
 * track paths already handled.
 */
package com.zm.module.clean.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.zm.common.router.Router;
import com.zm.module.clean.component.layout.LayoutComponent;
import com.zm.module.clean.manager.CleanDataManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 清理插件 presenter 基类
 */
public abstract class CleanBasePresenter implements Handler.Callback {

    protected Activity activity;
    protected Router router;
    protected CleanDataManager dataManager;
    protected CleanProgressListener progressListener;
    protected LayoutComponent.LayoutListener layoutListener;
    protected Handler handler;
    protected Set<String> seenPaths;

    protected static final int MSG_SIZE_UPDATE = 0;
    protected static final int MSG_DATA_LOADED = 1;

    public CleanBasePresenter(Activity activity, Router router, int type) {
        this.activity = activity;
        this.router = router;
        this.dataManager = new CleanDataManager(activity, type);
        // With no Looper argument the Handler binds to the constructing thread's Looper, so
        // construction must happen on a thread that has one.
        this.handler = new Handler(this);
        this.seenPaths = new HashSet<>();
    }

    public abstract void startLoading();

    public abstract void onLoaded(Object obj);

    public abstract ViewGroup buildView();

    public abstract void onSizeUpdated(Object obj);

    public void setLayoutListener(LayoutComponent.LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Does nothing until a subclass assigns progressListener, which has no setter here.
     */
    public void setChecked(boolean isAllChecked) {
        if (progressListener != null) {
            progressListener.onCheckedChanged(isAllChecked);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SIZE_UPDATE:
                onSizeUpdated(msg == null ? null : msg.obj);
                break;
            case MSG_DATA_LOADED:
                onLoaded(msg == null ? null : msg.obj);
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which is empty in the base
        // class; unknown message codes are ignored.
        return false;
    }
}
