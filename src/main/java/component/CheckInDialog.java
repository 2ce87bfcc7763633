package component;

/**
 * The sign-in dialog of the task page: the coins of today's sign-in and the "double" button, which
 * plays an ad (see TaskCoinDialog) for the doubled reward.
 */
public class CheckInDialog extends TaskCoinDialog {

    public static CheckInDialog newInstance() {
        return new CheckInDialog();
    }

    /** The double button of the sign-in at [index]: plays the ad, then the confirm listener runs. */
    public void doubleReward(int index) {
        playAd("sign_in_double_" + index);
    }
}
