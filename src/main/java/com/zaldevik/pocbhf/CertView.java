/*
 * Shows the course-completion certificate screen and lets the user view, save, email or post it.
 * The share button opens a four-item dialog. Saving draws the certificate drawable, with the
 * stored name on top, onto a 535x280 bitmap and writes it as certificate.png at the root of
 * external storage; the email option then attaches that file. Facebook posting calls authorize
 * first, and its LoginDialogListener opens a feed dialog whose description includes the name.
 * Twitter sharing starts TwitterActivity with a cert flag. The name comes from the same
 * "prefrences" store that CertRegister writes.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileOutputStream;

public class CertView extends Activity {
	/**
	 * Used to build the Facebook SDK object in onCreate; every authorize and feed dialog call goes
	 * through that object.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID"; 
	private Facebook mFacebook;
	// whether the last savecert() wrote the certificate
	boolean certSaved;
	
	
	/**
	 * The permission asked for at each Facebook login, which comes before the feed dialog.
	 */
	private static final String[] PERMISSIONS =
        new String[] {"publish_stream"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features cannot be
		// added after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		mFacebook = new Facebook(APP_ID);
		setContentView(R.layout.certview);
		TextView congrats = (TextView)findViewById(R.id.congrats);

		congrats.setText("Congratulations!  You have completed the ZaldeVik training course successfully."  
				+"  This Certificate of CPR Course Completion is registered with Bio-Detek Inc., a subsidiary of ZOLL Medical Corporation, and is valid for one year from the date of completion.\n\nTap the share button above to save a print-quality copy of your certificate to your photo library, or share via email, Facebook, or Twitter.");
		
		final Button share = (Button)findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				// Id 1 reaches onCreateDialog; the Activity builds the managed dialog once and
				// reuses it on later taps.
				showDialog(1);
		
				
			}
		});
		
		
		ImageButton certbutton = (ImageButton)findViewById(R.id.certbutton);
		certbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CertView.this, TheCertificate.class);
         		startActivityForResult(intent, 0);
				
			}
		});
		
		Button facebook = (Button)findViewById(R.id.facebook);
		Button twitter = (Button)findViewById(R.id.twitter);
		facebook.setOnClickListener(new OnClickListener() {
			 
			public void onClick(View arg0) {
				// FORCE_DIALOG_AUTH runs login in the in-app dialog; on success
				// LoginDialogListener opens the feed post.
				mFacebook.authorize(CertView.this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
			}
		});
	
		twitter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(CertView.this, TwitterActivity.class);
         		// The Twitter button and dialog item 3 both launch TwitterActivity with cert=true.
         		intent.putExtra("cert", true);
         		startActivityForResult(intent, 0);
	
			}
		});
	}
	

@Override
protected Dialog onCreateDialog(int id)
{
    // Item positions map to the switch cases below: 0 save, 1 email, 2 Facebook, 3 Twitter.
    final CharSequence[] items = { "Save Certificate to Photos", "Email Certificate", "Share on Facebook", "Share on Twitter"};
    AlertDialog.Builder builder= new AlertDialog.Builder(this);
    
    builder.setTitle(" ");
    builder.setItems(items, new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int item)
        {
           
            switch (item) 
            {
            case 0:
                // savecert reports success through certSaved, not a return value, so this toast
                // shows only after a successful write. A failure shows its own toast inside
                // savecert.
                savecert();
                if (certSaved)
                    Toast.makeText(CertView.this, "Image Saved", Toast.LENGTH_SHORT).show();
                break;
            case 1:             	  
                  // The certificate is rendered and rewritten before emailing, so the attachment
                  // shows the current name. A failed write breaks out before any intent is sent.
                  savecert();
                  if (!certSaved)
                      break;
                  // Must match the path savecert writes to.
                  String path = Environment.getExternalStorageDirectory()
                	  		+ "/certificate.png";
            	  File file = new File(path);

            	  SharedPreferences preferences = getSharedPreferences("prefrences", MODE_PRIVATE);
            	  // Defaults to "nil" when no name was registered, and that text then appears in
            	  // the subject.
            	  String name = preferences.getString("name", "nil");
            	  

                  Intent sendIntent = new Intent(Intent.ACTION_SEND);
                  sendIntent.setType("plain/text");
                  sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                  sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CPR Certification for " + name);

                  startActivity(Intent.createChooser(sendIntent, "Send Certificate"));
                  
                      
                break;
            
            case 2:
            	
				mFacebook.authorize(CertView.this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
                break;

            case 3:
            	
            
            	Intent twitintent = new Intent(CertView.this, TwitterActivity.class);
         		twitintent.putExtra("cert", true);
         		startActivityForResult(twitintent, 0);
             
                break;
            
            
                default:
                      
                      break;
            }
        }
    });
    AlertDialog alert = builder.create();
             
    return alert;
    }
	


private int scaledp(float dp_units)
{
    float scale = getResources().getDisplayMetrics().density;
    int padding_pixels = (int) ((dp_units * scale) + 0.5f);

    return padding_pixels;
}


private void savecert()
{
   // Fixed 535x280 canvas in RGB_565. The background drawable is stretched to fill it, and the
   // name is drawn with a baseline at y=110.
   Bitmap certificate = Bitmap.createBitmap(535,280, Bitmap.Config.RGB_565 );
   Canvas canvas = new Canvas(certificate);
   
 
   
   
   Log.d("ondraw", "lefutott");

   Paint paint = new Paint();
   paint.setColor(Color.BLACK);
   paint.setTextSize(35);
   Rect bounds = new Rect();
   
   
   SharedPreferences preferences = getSharedPreferences("prefrences", MODE_PRIVATE);
   String output = preferences.getString("name", "nil");
   
   
   paint.getTextBounds(output, 0, output.length(), bounds);
   paint.setStyle(Paint.Style.FILL);
   // With CENTER alignment the x given to drawText is the middle of the text, so a name of any
   // length is centred on x=260 in the 535-pixel-wide image.
   paint.setTextAlign(Paint.Align.CENTER);
   
   
   Rect dimensions = new Rect();
	dimensions.set(0, 0, 535, 280);
			
			
	Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.certificate);
            
           
            
            // A null source rect draws the whole drawable, scaled into the full 535x280 dimensions
            // rect.
            canvas.drawBitmap(bm, null, dimensions, null);
            canvas.drawText(output, 260, 110, paint);
           
    
            
   View compressview = new View(this);
   compressview.draw(canvas);

  
  
   if(canvas != null)
   {
      canvas.drawBitmap(certificate, 0, 0, null);
     
   }

   // Reset before writing, so any failure leaves certSaved false for the dialog cases that check
   // it.
   certSaved = false;
   try 
   {
         FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/certificate.png");
         // PNG is lossless, so the quality argument 90 does not change the output.
         certificate.compress(Bitmap.CompressFormat.PNG, 90, out);
         out.close();
         certSaved = true;
         // Asks the media scanner to index the file, so gallery apps can list the saved image.
         MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory() + "/certificate.png" }, null, null);
      
   }
catch (Exception e)
{
   e.printStackTrace();
   // Any exception from opening, compressing or closing the stream lands here, and certSaved stays
   // false.
   Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
}
}

/**
 * Runs after a successful Facebook login: onComplete builds the feed post parameters from the
 * stored name and opens the feed dialog. Login errors and cancellation are ignored.
 */
private final class LoginDialogListener implements DialogListener {
    public void onComplete(Bundle values) {
    	
    	SharedPreferences preferences = getSharedPreferences("prefrences", MODE_PRIVATE);
     	String name = preferences.getString("name", "nil");
     	 
 		Bundle params = new Bundle();
        params.putString("user_message_prompt", "AGGGGG");

        params.putString("caption", "Your CPR Coach");
        params.putString("description", "This certifies that " + name + " has successfully completed the cognitive and skills evaluation in accordance with the curriculum of the ZOLL Pocket CPR training program for Adult CPR");
        params.putString("picture", "http://www.facebookmobileweb.com/hackbook/img/facebook_icon_large.png");
        params.putString("name", "ZOLL ZaldeVik" );

        
        // The feed dialog's outcome goes to SampleDialogListener, which only logs errors.
        mFacebook.dialog(CertView.this, "feed", params, new SampleDialogListener());
    }

    public void onFacebookError(FacebookError e) {}
    
    public void onError(DialogError e) {}
    
    public void onCancel() {}
}
 public class SampleDialogListener implements DialogListener {

    public void onComplete(Bundle values) {}

    public void onFacebookError(FacebookError e) {}
    
    public void onError(DialogError e) {
    	Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
    }
    
    public void onCancel() {}
}




}
