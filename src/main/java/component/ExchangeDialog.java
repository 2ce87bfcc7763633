package component;

/**
 * The coin dialog of the lottery: the coins and the button for extra coins, which plays an ad (see
 * TaskCoinDialog).
 */
public class ExchangeDialog extends TaskCoinDialog {

    /** Told when the dialog goes away. */
    public interface OnDismissListener {
        void onDismiss();
    }

    public static ExchangeDialog newInstance() {
        return new ExchangeDialog();
    }

    /** Plays the ad for the extra coins of [type]; then the confirm listener runs. */
    public void loadAd(int type) {
        this.type = type;
        playAd("lottery_" + type);
    }
}
