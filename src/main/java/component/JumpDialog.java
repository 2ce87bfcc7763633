package component;

/**
 * The dialog that offers to jump ahead a level for coins; its button plays an ad (see
 * TaskCoinDialog), then the jump is taken.
 */
public class JumpDialog extends TaskCoinDialog {
    private int type;
    private String activityId = "";
    private String videoAdName = "";
    private String dialogAdName = "";

    public static JumpDialog newInstance() {
        return new JumpDialog();
    }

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

    /** Plays the video ad the page named; then the confirm listener runs. */
    public void playAd() {
        playAd(videoAdName.isEmpty() ? "jump_" + type + "_" + activityId : videoAdName);
    }
}
