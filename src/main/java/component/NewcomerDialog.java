package component;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The newcomer reward: the coins of the newcomer task and a button that closes it.
 */
public class NewcomerDialog extends TaskCoinDialog {
    private String taskid = "";
    private String coin = "";

    public static NewcomerDialog newInstance() {
        return new NewcomerDialog();
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin == null ? "" : coin;
        coinText = "+" + this.coin;
    }

    /** The coins and the line of detail handed in as arguments ("coin", "text"), when there are any. */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            setCoin(args.getString("coin"));
            detailText = args.getString("text", "");
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
