/*
 * Shows a four-digit PIN keypad and opens ReminderMainActivity when the entered digits equal the
 * password stored in default shared preferences. Each digit press goes through one shared listener
 * that appends to mUserEntered and masks the matching box. On the fourth digit the entry is
 * compared. A mismatch sets mKeyPadLockedFlag and starts LockScreenOperation, which clears the
 * entry and unlocks the keypad about two seconds later. The Exit button sends the user to the home
 * screen and finishes this activity.
 */
package metu.mobi.aareminder.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import metu.mobi.aareminder.R;

public class PasswordEnterActivity extends Activity {

    private Context mContext;
    private String mUserPassword;
    /**
     * Static, so the typed digits belong to the class rather than one instance; onCreate resets it
     * to empty on each creation.
     */
    private static String mUserEntered;
    /**
     * While true, the digit and delete listeners ignore presses; only LockScreenOperation sets it
     * back to false.
     */
    private static boolean mKeyPadLockedFlag;
    private final int PASSWORD_LENGTH = 4;
    /**
     * Index k holds the box for the (k+1)th digit, so the current entry length always points one
     * past the last filled box.
     */
    private EditText mPasswordEditTextBoxArray[];
    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mUserEntered = "";
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
        setContentView(R.layout.activity_password_enter);

        //Get the user's stored password
        SharedPreferences mSP;
        mSP = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If no password has been saved under this key, the given default string is used for
        // comparison.
        mUserPassword = mSP.getString("matching_passwords","0000");

        Button mButtonExit = findViewById(R.id.buttonExit);
        // Launching the HOME category leaves the app for the launcher instead of returning to a
        // previous screen.
        mButtonExit.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            mContext.startActivity(i);
            finish();
        });

        //BackButton
        ((Button)findViewById(R.id.buttonDeleteBack)).setOnClickListener(v -> {
            if (!mKeyPadLockedFlag)
                if(mUserEntered.length() > 0){
                    // Removing the last digit makes the new length equal the index of the box to
                    // clear, e.g. "123" becomes "12" and box 2 is emptied.
                    mUserEntered = mUserEntered.substring(0,mUserEntered.length()-1);
                    mPasswordEditTextBoxArray[mUserEntered.length()].setText("");
                }
        });

        //Here we will set our EditText variables
        EditText mEditTextPasswordBox0 = findViewById(R.id.editext_password_box0);
        EditText mEditTextPasswordBox1 = findViewById(R.id.editext_password_box1);
        EditText mEditTextPasswordBox2 = findViewById(R.id.editext_password_box2);
        EditText mEditTextPasswordBox3 = findViewById(R.id.editext_password_box3);
        mPasswordEditTextBoxArray = new EditText[4];
        mPasswordEditTextBoxArray[0] = mEditTextPasswordBox0;
        mPasswordEditTextBoxArray[1] = mEditTextPasswordBox1;
        mPasswordEditTextBoxArray[2] = mEditTextPasswordBox2;
        mPasswordEditTextBoxArray[3] = mEditTextPasswordBox3;


        //Status View to let user know if correct or wrong
        mStatusView = findViewById(R.id.statusMessage);

        // Buttons button0 to button9 all share this listener, and the digit comes from the
        // button's own label text.
        View.OnClickListener onClickPasswordNumberListener = v -> {
            if (!mKeyPadLockedFlag){
                Button b = (Button)v;
                // If the user has not yet entered all digits
                if (mUserEntered.length() < PASSWORD_LENGTH){
                    // mUserEntered is what will be added to after each press
                    mUserEntered += b.getText();
                    // A fixed mask character is shown instead of the digit; after the third press,
                    // length 3 fills box 2.
                    mPasswordEditTextBoxArray[mUserEntered.length()-1].setText("\u0038");
                    // Once all digits are entered, check the password
                    if (mUserEntered.length() == PASSWORD_LENGTH){
                        // Plain string equality, so the stored value must be exactly the four
                        // digit characters typed.
                        if (mUserEntered.equals(mUserPassword)){
                            mStatusView.setTextColor(Color.GREEN);
                            mStatusView.setText(R.string.correct);
                            Intent i = new Intent(getApplicationContext(),ReminderMainActivity.class);
                            startActivity(i);
                            finish();
                        }else{
                            mStatusView.setTextColor(getResources().getColor(R.color.md_red_500));
                            mStatusView.setText(R.string.wrong);
                            // Locking before the task starts stops further presses from changing
                            // the full wrong entry during the delay.
                            mKeyPadLockedFlag = true;
                            //Lock the screen for some time;
                            (new LockScreenOperation()).execute("");
                        }
                    }
                }
                else{
                    // Reached when a digit arrives with four digits already entered: the boxes and
                    // status are cleared and the pressed digit starts a new entry in box 0.
                    mPasswordEditTextBoxArray[0].setText("");
                    mPasswordEditTextBoxArray[1].setText("");
                    mPasswordEditTextBoxArray[2].setText("");
                    mPasswordEditTextBoxArray[3].setText("");
                    mUserEntered = "";
                    mStatusView.setText("");
                    mUserEntered += b.getText();
                    mPasswordEditTextBoxArray[mUserEntered.length()-1].setText("\u0038");
                }
            }
        };

        Button b;
        b= findViewById(R.id.button0);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button1);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button2);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button3);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button4);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button5);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button6);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button7);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button8);
        b.setOnClickListener(onClickPasswordNumberListener);
        b= findViewById(R.id.button9);
        b.setOnClickListener(onClickPasswordNumberListener);

    }

    /**
     * Runs the unlock delay off the UI thread so the screen keeps drawing while input is blocked.
     */
    private class LockScreenOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Keep the keypad locked for about two seconds
            for (int i = 0; i < 2 ; i++) {
                try {
                    // Two one-second sleeps give the lock period of about two seconds.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    // An interrupt only shortens the wait; the loop continues and the keypad is
                    // still unlocked afterward.
                    e.printStackTrace();
                }
            }

            return "Executed";
        }
        /**
         * Runs on the UI thread after the wait, so touching views here is allowed; it resets the
         * boxes and entry before clearing the lock flag.
         */
        @Override
        protected void onPostExecute(String result) {
            //updating UI
            mStatusView.setText("");
            mPasswordEditTextBoxArray[0].setText("");
            mPasswordEditTextBoxArray[1].setText("");
            mPasswordEditTextBoxArray[2].setText("");
            mPasswordEditTextBoxArray[3].setText("");
            mUserEntered = "";

            //unlocking keyPad
            mKeyPadLockedFlag = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
