package androidx.fragment.app;

/**
 * Reaches FragmentManager's package-private noteStateNotSaved(), which clears the "state saved"
 * mark so that commits after onSaveInstanceState do not throw.
 */
public final class FragmentManagerHelper {
    private FragmentManagerHelper() {
    }

    public static void noteStateNotSaved(FragmentManager fm) {
        fm.noteStateNotSaved();
    }
}
