package component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zm.module.task.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import repository.AdRepository;

/**
 * A coin dialog of the task centre: the coins won, a line of detail, a button and a close mark.
 * The task page's code names the button's action the "close listener" (the coin dialog closes into
 * an ad) and the action run once the ad is over the "confirm listener". No ad SDK is linked (a
 * stand-in): the ad is never found, so it counts as closed at once and the confirm listener runs.
 * Settings live in fields, so one instance can be set up again and shown again.
 */
public abstract class TaskCoinDialog extends DialogFragment {
    protected String coinText = "";
    protected String detailText = "";
    protected String buttonText = "";
    @Nullable protected Function0<Unit> onCloseListener;
    @Nullable protected Function0<Unit> onConfirmListener;
    @Nullable protected ExchangeDialog.OnDismissListener dismissListener;
    protected int type;
    protected String activityId = "";
    protected String videoAdName = "";
    protected String dialogAdName = "";

    public void setCoin(int coin) {
        coinText = "+" + coin;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setVideoAdName(String videoAdName) {
        this.videoAdName = videoAdName;
    }

    public void setDialogAdName(String dialogAdName) {
        this.dialogAdName = dialogAdName;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText == null ? "" : buttonText;
    }

    public void setOnCloseListener(@Nullable Function0<Unit> listener) {
        onCloseListener = listener;
    }

    public void setOnConfirmListener(@Nullable Function0<Unit> listener) {
        onConfirmListener = listener;
    }

    public void setDismissListener(@Nullable ExchangeDialog.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public int getTheme() {
        return R.style.NoBackGroundDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_task_coin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_task_dialog_coin)).setText(coinText);
        TextView detail = view.findViewById(R.id.tv_task_dialog_detail);
        detail.setText(detailText);
        detail.setVisibility(detailText.isEmpty() ? View.GONE : View.VISIBLE);
        TextView button = view.findViewById(R.id.tv_task_dialog_button);
        button.setText(buttonText.isEmpty() ? getString(R.string.task_dialog_ok) : buttonText);
        button.setOnClickListener(v -> onButton());
        view.findViewById(R.id.tv_task_dialog_close).setOnClickListener(v -> onCloseMark());
    }

    /** The button: the close listener when one is set, else the dialog just closes. */
    protected void onButton() {
        if (onCloseListener != null) {
            onCloseListener.invoke();
        } else {
            dismissAllowingStateLoss();
        }
    }

    /** The close mark: the dialog closes. */
    protected void onCloseMark() {
        dismissAllowingStateLoss();
    }

    /** Plays the ad of [scene]: none is found, so the ad is over at once and the confirm listener runs. */
    protected void playAd(String scene) {
        if (!AdRepository.INSTANCE.loadAd(scene)) {
            AdRepository.INSTANCE.closeAd(scene);
        }
        if (onConfirmListener != null) {
            onConfirmListener.invoke();
        } else if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
