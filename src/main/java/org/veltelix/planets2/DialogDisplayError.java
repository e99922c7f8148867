/*
 * Shows an error message in a cancelable dialog and tells the host activity when the return button
 * is pressed. newInstance stores the sender code and message as fragment arguments. onCreate
 * copies them into static fields, which onCreateDialog uses to fill the inflated layout. onStart
 * then pins the window near the top left and caps its width to the screen. The sender code decides
 * which callback interface the activity is cast to.
 */
package org.veltelix.planets2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogDisplayError extends DialogFragment {
	
	private static final String TAG  = "DialogDisplayError";

	private View itemView;
	private TextView mainText;
	/**
	 * Static, so every instance shares them and the most recent onCreate's arguments are what any
	 * open instance shows and reports.
	 */
	private static String mCallingMessage;
	private static int mCallingEvent;
	private static final int P_MAIN_ACTIVITY = 1;
	private static final int P_SITEMAPS = 2;
	
	public static DialogDisplayError newInstance(int sender, String message) {
		Bundle args = new Bundle();
		args.putInt("sender", sender);
		args.putString("message", message);
		
		DialogDisplayError ddv = new DialogDisplayError();
		ddv.setArguments(args);
		
		return ddv;
	}	// end newInstance()
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize
        Bundle args = getArguments();
        // Missing keys fall back to the main-activity sender, 1, and the message "default".
        mCallingEvent = args.getInt("sender", P_MAIN_ACTIVITY);
        mCallingMessage = args.getString("message", "default");
        
        this.setCancelable(true);
    }	// onCreate()
    
    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        // With no dialog window there is nothing to position, so layout is skipped.
        if (dialog == null)
            return;	    	
	      
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP|Gravity.LEFT);
    	WindowManager.LayoutParams wlp = window.getAttributes();

    	// Pixel offsets from the top-left corner, since the gravity set above anchors the window
    	// there.
    	wlp.x = 50;   
    	wlp.y = 400;
    	window.setAttributes(wlp);
	      
    	// add the width calculation in pixels
    	int maxWidth = MyImageMap.getScreenWidth();
    	int botPadding = 80;
    	int width = 380;
    	float scale = getResources().getDisplayMetrics().density;
    	width = (int) (scale * width);	// for 380 DIPs

    	// Keeps 80 px each side: at density 2, 380 dp is 760 px, and on a 720 px screen that is
    	// cut to 720 - 160 = 560.
    	if (width > (maxWidth - (2 * botPadding))){
    		width = maxWidth - (2 * botPadding);
    	}	// determine width based on screen resolution

    	dialog.getWindow().setLayout(width, 
    			LayoutParams.WRAP_CONTENT);
    }	// onStart()
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
       
       // create view for the Fragment
       itemView = LayoutInflater.from(getActivity())
               .inflate(R.layout.displayerror, null);

       mainText = itemView.findViewById(R.id.errorText);
       mainText.setText(mCallingMessage);

       AlertDialog.Builder builder = new AlertDialog.Builder(
    		   getActivity(), R.style.dialogstyle2);
       
       builder.setView(itemView); 
       builder.setNegativeButton(R.string.dialog_button_return, 
			// action to take when return button clicked
               new Dialog.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       dialogFinished();
                   }
               });
       
       return builder.create();
	}	// end onCreateDialog()
	
	private void dialogFinished() {
    	// Sender 1 calls MainCallBack.dialogErrorFinished; any other code calls
    	// EventCollectionCallBack.dialogVersionFinished. The activity must implement the matching
    	// interface, or the cast throws ClassCastException.
    	if (mCallingEvent == P_MAIN_ACTIVITY) {
    		((MainCallBack) getActivity()).dialogErrorFinished();
    	}
    	else {
    		((EventCollectionCallBack) getActivity()).dialogVersionFinished();
    	}
    }	// end dialogFinished()

}	// end class DialogDisplayError()
