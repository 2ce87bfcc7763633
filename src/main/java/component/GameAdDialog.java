package component;

/**
 * The result dialog of a game level: the coins won (or none on a failed level) and the energy left;
 * its button plays an ad (see TaskCoinDialog) for the doubled reward.
 */
public class GameAdDialog extends TaskCoinDialog {
    private boolean success;

    public static GameAdDialog newInstance() {
        return new GameAdDialog();
    }

    public void setEnergy(String energy) {
        detailText = energy == null ? "" : energy;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Plays the game's ad; then the confirm listener runs. */
    public void showAd() {
        playAd(success ? "game_double" : "game_revive");
    }
}
