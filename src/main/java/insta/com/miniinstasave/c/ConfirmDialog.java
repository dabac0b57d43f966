/*
 * Shows a themed confirmation dialog built from the confirm_delete layout: its confirm area runs
 * the caller's OnConfirmListener and then closes the dialog, and its cancel area only closes it.
 * The constructor only empties the list it is given.
 */
package insta.com.miniinstasave.c;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import insta.com.miniinstasave.R;

import java.util.List;

/**
 * this class is custom confirmation dialog
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConfirmDialog
{
    // tag pattern
    public static String tagPattern="i*n*s*t*a*.*";

    public interface OnConfirmListener {
        /**
         * performs operation on pressing confirm button
         */
        void onConfirm();
    }

    /**
     * shows the confirmation dialog
     * @param activity activity in which dialog will be shown
     */
    public static void showConfirm(Activity activity, final OnConfirmListener listener){
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        // Inflated with no parent because setContentView makes the dialog the view's container.
        View confirmView = activity.getLayoutInflater().inflate(R.layout.confirm_delete,
                null);
        TextView title=confirmView.findViewById(R.id.textView1);
        TextView message=confirmView.findViewById(R.id.tv_dialogText);
        dialog.setContentView(confirmView);
        confirmView.findViewById(R.id.rlDelete)
                .setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so the callback runs while the dialog
                        // is still showing.
                        listener.onConfirm();
                        dialog.dismiss();
                    }
                });
        confirmView.findViewById(R.id.rlCancel)
                .setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialog.dismiss();
                    }
                });
        // Nothing happens on either button until the dialog is shown here.
        dialog.show();
    }

    /**
     * clears the given list
     * @param paths list to clear
     */
    public ConfirmDialog(List<String> paths){
        paths.clear();
    }

    public void onConfirm() {

    }
}
