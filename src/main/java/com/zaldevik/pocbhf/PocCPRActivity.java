/*
 * Hosts the app's main menu. On creation it seeds default preferences on the first run and wires
 * each menu button to one of these: a video, a child activity, a Facebook feed post or an
 * emergency dial. The CPR and settings buttons stay disabled until a one-time disclaimer is
 * accepted. mHandler, also published in the static mainHandler, handles logging: each log message
 * opens both CSV files in the app's external files directory in append mode, writes to one or
 * both, then closes both. The emergency dial runs through the same handler, using the phone number
 * stored in the shared "prefrences" file. Both videos play in one VideoView, which is stretched to
 * full screen while playing and collapsed to zero size when playback completes.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PocCPRActivity extends Activity {

    /**
     * Message codes read from msg.what; handleMessage switches on these four values, so they must
     * stay distinct, and any other value is ignored.
     */
    public static final int MESSAGE_LOG_ACCEL_DATA  = 1;
    public static final int MESSAGE_LOG_COMP_DATA   = 2;
    public static final int MESSAGE_LOG_NEW_SESSION = 3;
    public static final int MESSAGE_CALL_FOR_HELP = 4;

    VideoView videoHolder;
    LinearLayout titleBar;
    RelativeLayout mainMenu;
    Button introvid;
    Button psavid;
    Button cprhands;
    Button bhfinfo;
    Button settings;
    Button emergencycall;
    Button facebook;
    Button twitter;
    /**
     * Copy of the "Enable" preference, refreshed in each onResume so a change made in Settings
     * applies on return; it stays false until the first onResume.
     */
    private boolean cfhenabled;

    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Created in onCreate; the facebook button uses it to authorize, then LoginDialogListener uses
     * it to open the feed dialog.
     */
    private Facebook mFacebook;
    private static final String[] PERMISSIONS =
        new String[] {"publish_stream"};
    /**
     * Name of the SharedPreferences file; PracticalResults opens the same "prefrences" name
     * directly, so the two must match.
     */
    public static final String APP_PREFS = "prefrences";
    /**
     * Fallback for MESSAGE_CALL_FOR_HELP, used only when no "Phone Number" key is stored; onCreate
     * stores "999" on the first run.
     */
    public static final String DefaultPhoneNumber = new String("555-1212");

    /**
     * Assigned mHandler in onCreate and null before that; each newly created instance replaces it
     * with its own handler.
     */
    public static Handler mainHandler = null;

    /**
     * Rebuilt on every openLogFile call as accel.csv and compress.csv under the app's external
     * files directory.
     */
    File accDataFile,compDataFile;

    /**
     * Non-null only between a successful openLogFile and the following closeLogFile within one
     * message.
     */
    private FileOutputStream afos, cfos;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * creating the activity; file writes and the dial intent run on that thread.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_LOG_ACCEL_DATA:
                    // Both streams are opened even though only afos is written, because
                    // closeLogFile flushes and closes both; if opening fails, the message is
                    // dropped without writing.
                    if(openLogFile()) {
                        // msg.obj must be a String and is written as it is, so the sender supplies
                        // separators and line ends; getBytes uses the platform default charset.
                        String tmp = (String) msg.obj;
                        try {
                            afos.write(tmp.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        closeLogFile();
                    }
                break;

                case MESSAGE_LOG_COMP_DATA:
                    if(openLogFile()) {
                        String tmp = (String) msg.obj;
                        try {
                            cfos.write(tmp.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        closeLogFile();
                    }
                break;

                case MESSAGE_LOG_NEW_SESSION:
                    // Files are appended to, not truncated, so each new session adds a two-line
                    // header block to both files and one CSV can hold several sessions one after
                    // another.
                    if(openLogFile()) {
                        // dump headers into file
                        try {
                            // First line is "Android," followed by the OS release string, then the
                            // column names for that file.
                            String tmp = String.format("Android,%s\r\nTimestamp,x,y,z\r\n",
                                          Build.VERSION.RELEASE);
                            afos.write(tmp.getBytes());
                            tmp = String.format("Android,%s\r\nTimestamp,Rate\r\n",
                                    Build.VERSION.RELEASE);
                            cfos.write(tmp.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        closeLogFile();
                    }
                break;

                case MESSAGE_CALL_FOR_HELP:
                    Intent intent;
                    // The number is read at call time, so a number changed in Settings is used
                    // without a restart; ACTION_DIAL opens the dialer with the number filled in
                    // and leaves placing the call to the user.
                    SharedPreferences prefrences = getSharedPreferences(APP_PREFS, Activity.MODE_PRIVATE);
                    // With the first-run value the URI is tel:999.
                    String phoneNumber = String.format("tel:%s",
                            prefrences.getString("Phone Number", DefaultPhoneNumber));
                    Uri uriUrl = Uri.parse(phoneNumber);
                    intent = new Intent(Intent.ACTION_DIAL, uriUrl);
                    startActivity(intent);
                break;
            }
        } };


    @Override
    public void onCreate(Bundle savedInstanceState) {


        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TextView title = (TextView) findViewById(R.id.textView1);
        Typeface font = Typeface.createFromAsset(getAssets(), "thand.ttf");
        title.setTypeface(font);

        SharedPreferences prefrences = getSharedPreferences(APP_PREFS, Activity.MODE_PRIVATE);
        // runbefore is committed together with the defaults, so the defaults are written once and
        // later changes made in Settings are never overwritten.
        boolean runbefore = prefrences.getBoolean("runbefore", false);
        if(runbefore == false) {
           SharedPreferences.Editor editor = prefrences.edit();
           editor.putString("Phone Number", "999");
           editor.putBoolean("Enable", true);
           editor.putBoolean("Auto Screen Advance", true);
           editor.putBoolean("Show CPR Values", true);
           editor.putString("Units", "Metric");
           editor.putString("CPR Guidelines", "ERC");
           editor.putBoolean("runbefore", true);
           editor.commit();
        }

        // save our main handler
        mainHandler = mHandler;

        mFacebook = new Facebook(APP_ID);

        titleBar = (LinearLayout) findViewById(R.id.bar);
        mainMenu = (RelativeLayout) findViewById(R.id.relativeLayout1);
        emergencycall = (Button) findViewById(R.id.configemergencycall);
        introvid = (Button) findViewById(R.id.introvideo);
        psavid = (Button) findViewById(R.id.psa);
        cprhands = (Button) findViewById(R.id.cprhands);
        bhfinfo = (Button) findViewById(R.id.bhfinfo);
        settings = (Button) findViewById(R.id.settings);
        facebook = (Button) findViewById(R.id.facebook);
        twitter = (Button) findViewById(R.id.twitter);

        // The two buttons stay disabled until OK is pressed in the disclaimer dialog, which
        // records acceptance; until then the dialog is shown on every onCreate.
        boolean  disclaimeraccepted = prefrences.getBoolean("disclaimeraccepted", false);
        if (disclaimeraccepted == false) {
           settings.setEnabled(false);
           cprhands.setEnabled(false);
           disclaimer("Disclaimer", "ZaldeVik for Android is to be used for CPR " +
                   "education, training and practice only.  It is not cleared by the FDA for use on " +
                   "humans.");
        } else {
           settings.setEnabled(true);
           cprhands.setEnabled(true);
        }


        emergencycall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When calling for help is not enabled, the button opens Settings instead of
                // dialing, so a dial needs "Enable" to have been true at the last onResume.
                if (cfhenabled) {
                    // Posted to the handler, which dials when it reaches the message in the main
                    // thread's queue.
                    Message msg = mainHandler.obtainMessage(MESSAGE_CALL_FOR_HELP);
                    mainHandler.sendMessage(msg);
                } else {
                    Intent intent = new Intent(PocCPRActivity.this, Settings.class);
                    startActivityForResult(intent, 0);
                }
            }
        });


        introvid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startVideo();
            }
        });

        psavid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startPSA();
            }
        });

        cprhands.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PocCPRActivity.this, instr1.class);
                intent.putExtra("hands", true);
                startActivityForResult(intent, 0);
            }
        });


        bhfinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PocCPRActivity.this, BHFInformation.class);
                startActivityForResult(intent, 0);
            }
        });


        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PocCPRActivity.this, Settings.class);
                startActivityForResult(intent, 0);

            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // FORCE_DIALOG_AUTH makes the SDK use its own login dialog; a successful login
                // leads to the feed dialog in LoginDialogListener.
                mFacebook.authorize(PocCPRActivity.this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
                                new LoginDialogListener());

            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PocCPRActivity.this,  TwitterActivity.class);
                startActivityForResult(intent, 0);

            }
        });

        videoHolder = (VideoView) findViewById(R.id.videoView);


        // The version label shows the installed package's versionName; if lookup fails, the label
        // keeps the text from the layout.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView txtVersion = (TextView) findViewById(R.id.textVersion);
            txtVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void onBackPressed() {
        // While a video plays, back seeks to the 210000 ms mark and stays on this screen;
        // otherwise the default back handling runs and finish is also called.
        if (videoHolder.isPlaying() == true) {
        videoHolder.seekTo(210000);
        } else {
          super.onBackPressed();
		  this.finish();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      // Menu likewise seeks a playing video to 210000 ms; the method returns false after calling
      // super whatever super returned, so the key is always reported unhandled.
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        if (videoHolder.isPlaying() == true) {
          videoHolder.seekTo(210000);
        }
      }
      super.onKeyUp(keyCode, event);
      return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A missing key reads as false, though the first run stores true.
        cfhenabled = getSharedPreferences(APP_PREFS, Activity.MODE_PRIVATE).getBoolean("Enable", false);
    }

    /**
     * Returns true only when both streams opened; on failure both fields are set to null and the
     * caller skips writing and closing.
     */
    private boolean openLogFile() {

        boolean rc = false;
        try {
            accDataFile = new File(getExternalFilesDir(null), "accel.csv");
            compDataFile = new File(getExternalFilesDir(null), "compress.csv");
            afos = new FileOutputStream(accDataFile, true);
            cfos = new FileOutputStream(compDataFile, true);
            rc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            afos = null;
            cfos = null;
        }

        return rc;
    }


    /**
     * Must follow a successful openLogFile, since it dereferences both streams; a flush or close
     * failure is logged and the field is still nulled.
     */
    private void closeLogFile() {
        try {
            afos.flush();
            afos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        afos = null;

        try {
            cfos.flush();
            cfos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        cfos = null;
    }


    protected void startVideo() {
        // A new MediaController is attached on each start.
        videoHolder.setMediaController(new MediaController(this));
        Uri uri = Uri.parse("android.resource://com.zaldevik.pocbhf/raw/intro");
        videoHolder.setVideoURI(uri);

        // On completion the view shrinks to 0 by 0 and the title bar is shown again, which returns
        // the screen to the menu; startPSA installs the same listener.
        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                  ViewGroup.LayoutParams params = videoHolder.getLayoutParams();
                  params.height = 0;
                  params.width = 0;
                  videoHolder.setLayoutParams(params);
                  titleBar.setVisibility(View.VISIBLE);
            }
        });


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is the display height in pixels plus 50, so on an 800 px display the view is 850
        // px tall and runs past the bottom edge; width fills the parent.
        int screenHeight = dm.heightPixels;

        titleBar.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = videoHolder.getLayoutParams();
        params.height = screenHeight + 50;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoHolder.setLayoutParams(params);

        videoHolder.requestFocus();
        videoHolder.start();
    }



    /**
     * Same steps as startVideo for the psa resource; both share videoHolder, so starting one
     * replaces the other's URI and completion listener.
     */
    protected void startPSA() {
        videoHolder.setMediaController(new MediaController(this));
        Uri uri = Uri.parse("android.resource://com.zaldevik.pocbhf/raw/psa");
        videoHolder.setVideoURI(uri);

        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                  ViewGroup.LayoutParams params = videoHolder.getLayoutParams();
                  params.height = 0;
                  params.width = 0;
                  videoHolder.setLayoutParams(params);
                  titleBar.setVisibility(View.VISIBLE);
            }
        });


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        titleBar.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = videoHolder.getLayoutParams();
        params.height = screenHeight + 50;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoHolder.setLayoutParams(params);

        videoHolder.requestFocus();
        videoHolder.start();
    }


    /**
     * The only button is OK, whose handler stores disclaimeraccepted, enables settings and
     * cprhands and starts the intro video. Because the dialog is cancelable, dismissing it with
     * back records nothing, and the dialog returns on the next onCreate.
     */
    protected void disclaimer(String title, String mymessage) {

		new AlertDialog.Builder(this)
			.setMessage(mymessage)
			.setTitle(title)
			.setCancelable(true)
			.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
                        SharedPreferences prefrences = getSharedPreferences(APP_PREFS, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefrences.edit();
                        editor.putBoolean("disclaimeraccepted", true);
                        editor.commit();
                        settings.setEnabled(true);
                        cprhands.setEnabled(true);
                        startVideo();

					}
				})
			.show();
	}

    /**
     * Called with the login result. onComplete opens the "feed" dialog with the fields below and
     * passes its result to SampleDialogListener; login errors and cancel are ignored.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {

            Bundle params = new Bundle();
            params.putString("user_message_prompt","AGGGGG");
            params.putString("caption","Your CPR Coach");
            params.putString("description", "ZaldeVik for Android\u2122 provides REAL-TIME feedback and instructions on CPR that"+
                                            " empowers ANYONE to learn and practice CPR, so that they can BE READY WHEN SECONDS REALLY COUNT!!!");
            params.putString("picture", "http://www.facebookmobileweb.com/hackbook/img/facebook_icon_large.png");


            params.putString("name", "British Heart Foundation ZaldeVik");
            mFacebook.dialog(PocCPRActivity.this, "feed",
                        params, new SampleDialogListener());
        }

        public void onFacebookError(FacebookError e) {}

        public void onError(DialogError e) {}

        public void onCancel() {}

    }

    /**
     * Receives the feed dialog result; only onError acts, logging the message under the
     * Facebook-Example tag.
     */
    public class SampleDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        }

        public void onFacebookError(FacebookError e) {
        }

        public void onCancel() {
        }

        public void onError(DialogError e) {
            Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
        }
    }
}
