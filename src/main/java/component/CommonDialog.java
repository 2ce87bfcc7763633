package component;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.zm.module.task.R;

/**
 * A notice dialog: a picture on top, a title with its icon, a message and one button that closes it.
 */
public class CommonDialog extends Dialog {
    private final ImageView pictureView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView footerView;

    public CommonDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        pictureView = findViewById(R.id.iv_common_dialog_picture);
        titleView = findViewById(R.id.tv_common_dialog_title);
        messageView = findViewById(R.id.tv_common_dialog_message);
        footerView = findViewById(R.id.tv_common_dialog_footer);
        footerView.setOnClickListener(v -> dismiss());
    }

    /** The picture on top of the dialog. */
    public void setGravity(@DrawableRes int picture) {
        pictureView.setImageResource(picture);
    }

    /** The icon before the title. */
    public void setPadding(@DrawableRes int icon) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** The text of the button that closes the dialog. */
    public void setFooterText(String text) {
        footerView.setText(text);
    }
}
