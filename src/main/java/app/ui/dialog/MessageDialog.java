/*
 * Message dialog with positive and negative buttons, built from dialog_message. Callers chain
 * setClickListener and setMessage, which return this. The button listeners read clickListener at
 * click time, so it can be set at any point before the tap. show() does nothing when
 * AppVersionUtils.isActivityAlive returns false.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.channel.AppVersionUtils;

import snap.clean.boost.fast.security.master.R;

public class MessageDialog extends Dialog {
    public DialogInterface.OnClickListener clickListener;
    public ViewGroup buttonContainer;
    public View rootView;

    public MessageDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_message);
        // These lookups are not null-checked, so the layout must contain ll_content and, inside
        // it, tv_negative, tv_positive and ll_button.
        this.rootView = findViewById(R.id.ll_content);
        this.rootView.findViewById(R.id.tv_negative).setOnClickListener(new NegativeClickListener(this));
        this.rootView.findViewById(R.id.tv_positive).setOnClickListener(new PositiveClickListener(this));
        this.buttonContainer = (ViewGroup) this.rootView.findViewById(R.id.ll_button);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dialog_bg));
        }
    }

    public MessageDialog setClickListener(DialogInterface.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        return this;
    }

    public MessageDialog setMessage(String str) {
        this.rootView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        // A null or empty message hides the content view instead of showing blank text, so the
        // title and the content are both gone.
        if (!TextUtils.isEmpty(str)) {
            this.rootView.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
            ((TextView) this.rootView.findViewById(R.id.tv_content)).setText(str);
        } else {
            this.rootView.findViewById(R.id.tv_content).setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void show() {
        if (AppVersionUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }
}
