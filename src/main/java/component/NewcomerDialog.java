package component;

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
}
