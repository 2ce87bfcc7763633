package component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zm.module.clean.R;

/**
 * A dialog with a header, a message and two buttons. Each button dismisses the dialog until its
 * caller gives it another action (getConfirmButton / getCancelButton).
 */
public class CommonContentDialog extends Dialog {
    private final TextView headerView;
    private final TextView messageView;
    private final TextView confirmButton;
    private final TextView cancelButton;

    public CommonContentDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_content);
        headerView = findViewById(R.id.tv_dialog_header);
        messageView = findViewById(R.id.tv_dialog_message);
        confirmButton = findViewById(R.id.tv_dialog_confirm);
        cancelButton = findViewById(R.id.tv_dialog_cancel);
        View.OnClickListener close = v -> dismiss();
        confirmButton.setOnClickListener(close);
        cancelButton.setOnClickListener(close);
    }

    public String getHeaderText() {
        return headerView.getText().toString();
    }

    public void setHeaderText(String text) {
        headerView.setText(text);
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public String getConfirmText() {
        return confirmButton.getText().toString();
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public String getCancelText() {
        return cancelButton.getText().toString();
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public View getCancelButton() {
        return cancelButton;
    }
}
