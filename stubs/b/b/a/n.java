// Stand-in for the shrunk name of appcompat's AlertDialog and its Builder, as the app calls them;
// it hands on to androidx.appcompat.app.AlertDialog.
package b.b.a;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class n extends AlertDialog {

    public n(Context context) {
        super(context);
    }

    /** The builder; its field a holds what the dialog will show. */
    public static class a_2 {
        public final Params a;

        public a_2(Context context) {
            a = new Params(context);
        }

        /** Sets the positive button. */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            a.positiveText = text;
            a.positiveListener = listener;
            return this;
        }

        /** Creates the dialog, shows it and returns it. */
        public n b() {
            n dialog = new n(a.context);
            dialog.setTitle(a.f);
            dialog.setMessage(a.h);
            if (a.positiveText != null) dialog.setButton(BUTTON_POSITIVE, a.positiveText, a.positiveListener);
            if (a.o != null) dialog.setButton(BUTTON_NEGATIVE, a.o, a.q);
            dialog.setCancelable(a.r);
            dialog.show();
            return dialog;
        }
    }

    /** f title, h message, o negative text, q negative listener, r cancelable. */
    public static class Params {
        public final Context context;
        public CharSequence f;
        public CharSequence h;
        public CharSequence o;
        public DialogInterface.OnClickListener q;
        public boolean r = true;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;

        public Params(Context context) {
            this.context = context;
        }
    }
}
