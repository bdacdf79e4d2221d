// Stand-in for the support library's AlertDialog, on the framework AlertDialog. The short-named
// members a(...) are the shrunk build's names for setView, setTitle and setButton.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public void a(View view) {
        setView(view);
    }

    public void a(CharSequence title) {
        setTitle(title);
    }

    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            return new AlertDialog(context);
        }

        /** The shrunk name of create(). */
        public AlertDialog b() {
            return create();
        }
    }
}
