package component;

import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The coin dialog with a video ad the task page and the games open: coins, stars and a button that
 * plays the ad. The ad's outcome goes to the listeners as a state code. No ad SDK is linked (a
 * stand-in): no ad is ever found, so the outcome is always {@link #AD_STATE_NO_AD}.
 */
public class NormalAdDialog extends TaskCoinDialog {
    /** No video could be shown. */
    public static final int AD_STATE_NO_AD = 5;
    /** The user closed the dialog. */
    public static final int AD_STATE_CLOSED = 6;

    @Nullable private Function1<Integer, Unit> onConfirmAction;
    @Nullable private Function1<Integer, Unit> onDismissAction;
    @Nullable private Function0<Unit> onVideoListener;
    @Nullable private Function0<Unit> buttonCallback;

    public static NormalAdDialog newInstance() {
        return new NormalAdDialog();
    }

    public void setStarNum(int starNum) {
        detailText = starNum > 0 ? new String(new char[starNum]).replace("\0", "★") : "";
    }

    /** Told the ad's state code once the ad is over. */
    public void setOnConfirmListener(@Nullable Function1<Integer, Unit> listener) {
        onConfirmAction = listener;
    }

    /** Told {@link #AD_STATE_CLOSED} when the dialog is closed. */
    public void setOnDismissAction(@Nullable Function1<Integer, Unit> action) {
        onDismissAction = action;
    }

    /** Told when the video is over. */
    public void setOnVideoListener(@Nullable Function0<Unit> listener) {
        onVideoListener = listener;
    }

    @Nullable
    public Function0<Unit> getButtonCallback() {
        return buttonCallback;
    }

    /** Runs when the button is tapped, before the ad. */
    public void setButtonCallback(@Nullable Function0<Unit> callback) {
        buttonCallback = callback;
    }

    @Override
    protected void onButton() {
        if (buttonCallback != null) {
            buttonCallback.invoke();
        }
        play();
    }

    /** The close mark: the close listener when one is set, else the dialog closes. */
    @Override
    protected void onCloseMark() {
        if (onCloseListener != null) {
            onCloseListener.invoke();
        } else {
            close();
        }
    }

    /** Plays the video ad: none is found, so the listeners hear {@link #AD_STATE_NO_AD}. */
    public void play() {
        String scene = videoAdName.isEmpty() ? "normal_" + type + "_" + activityId : videoAdName;
        if (!repository.AdRepository.INSTANCE.loadAd(scene)) {
            if (onVideoListener != null) {
                onVideoListener.invoke();
            }
            if (onConfirmAction != null) {
                onConfirmAction.invoke(AD_STATE_NO_AD);
            } else if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    }

    /** Closes the dialog; the dismiss action hears {@link #AD_STATE_CLOSED}. */
    public void close() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        if (onDismissAction != null) {
            onDismissAction.invoke(AD_STATE_CLOSED);
        }
    }
}
