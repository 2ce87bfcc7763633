package component;

/**
 * Shown when a lottery draw wins nothing: the coins at stake and a button that plays an ad (see
 * TaskCoinDialog) and closes.
 */
public class LotteryFailAdDialog extends TaskCoinDialog {

    public static LotteryFailAdDialog newInstance() {
        return new LotteryFailAdDialog();
    }

    @Override
    public void setCoin(int coin) {
        coinText = String.valueOf(coin);
    }

    @Override
    protected void onButton() {
        playAd("lottery_fail");
    }
}
