package component;

/**
 * The dialog that offers to jump ahead a level for coins; its button plays an ad (see
 * TaskCoinDialog), then the jump is taken.
 */
public class JumpDialog extends TaskCoinDialog {

    public static JumpDialog newInstance() {
        return new JumpDialog();
    }

    /** Plays the video ad the page named; then the confirm listener runs. */
    public void playAd() {
        playAd(videoAdName.isEmpty() ? "jump_" + type + "_" + activityId : videoAdName);
    }
}
