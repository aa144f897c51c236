package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity that shows a banner in one of three forms and keeps refreshing it on a timer while it
 * stays active.
 */
public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /* view id */
    ImageView avatarImage;
    RelativeLayout bannerLayout, bannerZone2;
    ImageView bannerImage2;

    int bannerDelaySeconds;
    String activeStatus, bannerCloseStatus, fahsaiStatusText, bannerMode, bannerText, bannerLabel, bannerType;

    Handler handler;
    private Intent intent;

    /**
     * Shows the banner chosen by bannerMode: "1", "2" or "3". Any other value shows nothing, and a
     * null bannerMode throws. Modes 1 and 2 make exactly one of the two zones visible.
     */
    private void banner_show() {

        /*
        bannerMode == 1 : แสดงแบนเนอร์ ใน bannerLayout
        bannerMode == 2 : แสดงแบนเนอร์ ใน bannerZone2
        bannerMode == 3 : แสดง popup
        */

        if ( bannerMode.equals("1") )
        {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerZone2.setVisibility(View.GONE);

            /* แสดงแบนเนอร์ */
            Glide.with( Main.this )
                    .load( bannerText )
                    .apply( new RequestOptions()
                            .placeholder( R.drawable.img_banner_loader )
                            .error( R.drawable.img_banner_error )
                            .diskCacheStrategy( DiskCacheStrategy.ALL )
                            .fitCenter() )
                    .listener( new RequestListener<Drawable>() {
                        // Returning false lets Glide still place the loaded or error drawable into
                        // the view. resizeChatLog runs on both outcomes so the layout fits
                        // whichever image ends up shown.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            resizeChatLog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            resizeChatLog();
                            return false;
                        }
                    } )
                    .into( avatarImage );

            avatarImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click target is fahsaiStatusText, while bannerText is only the image
                    // source.
                    Uri uri = Uri.parse( fahsaiStatusText );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity(intent);
                }
            } );

            /* update banner */
            handler = new Handler( Looper.getMainLooper() );
            // The delay is in milliseconds, so a bannerDelaySeconds of 5 posts the next run after
            // 5000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flags are read when the timer fires, not when it is posted, so closing
                    // or deactivating during the delay stops the rotation.
                    if ( activeStatus.equals("yes") && bannerCloseStatus.equals("no") ) {
                        bannerRun( "topbottom" );
                    }
                }
            }, bannerDelaySeconds * 1000 );
        }
        else if ( bannerMode.equals("2") )
        {
            bannerZone2.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);

            /* แสดงแบนเนอร์ */
            Glide.with(Main.this)
                    .load(bannerText)
                    .apply( new RequestOptions()
                            .placeholder( R.drawable.img_banner_loader )
                            .error( R.drawable.img_banner_error )
                            .diskCacheStrategy( DiskCacheStrategy.ALL )
                            .fitCenter() )
                    .listener( new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            resizeChatLog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            resizeChatLog();
                            return false;
                        }
                    } )
                    .into( bannerImage2 );

            bannerImage2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse( fahsaiStatusText );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity(intent);

                }
            } );

            /* update banner */
            handler = new Handler( Looper.getMainLooper() );
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( activeStatus.equals("yes") && bannerCloseStatus.equals("no") ) {
                        bannerRun( "topbottom" );
                    }
                }
            }, bannerDelaySeconds * 1000 );
        }
        else if (bannerMode.equals("3"))
        {
            /* popup */
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
            AlertDialog.Builder alert = new AlertDialog.Builder( contextThemeWrapper );
            Dialog dialog = new Dialog( this );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
            View v = getLayoutInflater().inflate( R.layout.dialog_banner, null );
            alert.setView( v );

            ImageView popupImage = v.findViewById( R.id.banner_img );

            Glide.with( this )
                    .load( bannerText )
                    .apply( new RequestOptions()
                            .placeholder( R.drawable.img_banner_popup_loader )
                            .error( R.drawable.img_banner_popup_error )
                            .diskCacheStrategy( DiskCacheStrategy.ALL )
                            .fitCenter() )
                    .listener( new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            resizeChatLog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            resizeChatLog();
                            return false;
                        }
                    } )
                    .into( popupImage );

            popupImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse( fahsaiStatusText );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity(intent);
                }
            } );

            // Back presses and outside taps cannot dismiss the popup, so the user always leaves
            // through one of the two buttons below.
            alert.setCancelable(false);

            // bannerType is used as the button's label text.
            alert.setPositiveButton( bannerType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Uri uri = Uri.parse( fahsaiStatusText );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity( intent );
                    // After handing the link to a viewer, choosing the button also ends this
                    // activity.
                    finish();
                }
            } );

            alert.setNegativeButton( "ปิด", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Closing resumes the rotation directly, without the activeStatus and
                    // bannerCloseStatus check that the timed path applies.
                    bannerRun("topbottom");
                }
            } );

            alert.show();
        }

    }

    
    /**
     * Returns true only when Play Services reports SUCCESS.
     */
    private boolean checkPlayServices() {
        // This is the request code for the resolution dialog, so its outcome returns to
        // onActivityResult with 9000.
        final int RESULT = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if( result != ConnectionResult.SUCCESS ) {
            if( googleAPI.isUserResolvableError( result ) ) {
                googleAPI.getErrorDialog( this, result, RESULT ).show();
            } else {
                showtoast("ฟ้าใสพบปัญหาบน Google Play Services กรุณาตรวจสอบอีกครั้งด้วยค่ะ");
                Log.i("fahsai", "This device is not supported.");
                finish();
            }
            // This is false in both branches. A resolvable error waits on the user's choice in the
            // dialog, and an unresolvable one has already finished the activity.
            return false;
        }
        return true;
    }

    /**
     * Returns true when the ringer is silent or on vibrate, and false when no AudioManager is
     * available.
     */
    public static boolean checkVibrationIsOn( Context context ) {

        AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

        return audioManager != null && ( audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE );
    }

    private void checklog_save( String text ) {

        // Logging happens only in builds whose fahsai_test_version resource is "yes".
        if ( getResources().getString( R.string.fahsai_test_version ).equals("yes") ) {
            Log.i("fahsai", "Main : Save Log : " + text );

            /* ดึงเวลา */
            long millis = System.currentTimeMillis();
            // Uses a 24-hour clock, so a quarter past two in the afternoon is stored as 14:15.
            SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm", new Locale( "th", "TH" ) );
            String fDate_convert = timeFormat.format( millis );

            SharedPreferences previousSetups = getSharedPreferences( "SHARE_NAME", MODE_PRIVATE );
            // The default "no" marks a log with no entries yet.
            String rLog = previousSetups.getString( "session_fahsai_check_log", "no" );
            SharedPreferences.Editor editor = previousSetups.edit();
            // The first entry is stored alone, and later ones follow a "<br>", giving for example
            // "09:15 - start<br>09:20 - load".
            editor.putString( "session_fahsai_check_log", rLog.equals("no") ? fDate_convert + " - " + text : rLog + "<br>" + fDate_convert + " - " + text );
            // apply writes to disk in the background, but reads from this process see the new
            // value at once.
            editor.apply();
        }
    }
}
