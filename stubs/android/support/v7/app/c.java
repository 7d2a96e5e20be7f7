// Stand-in for the support library's AlertDialog: only its Builder (a_2) is called, and it hands
// on to the platform AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {

    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setTitle. */
        public a_2 a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setMessage. */
        public a_2 b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** setPositiveButton. */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton. */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** show: creates the dialog, shows it and returns it. */
        public AlertDialog c() {
            return builder.show();
        }
    }
}
