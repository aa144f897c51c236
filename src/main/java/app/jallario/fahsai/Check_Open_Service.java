/*
 * Decides whether any background alert or widget feature is still enabled by reading thirteen
 * string flags from the "SHARE_NAME" preferences. It returns false only when every flag reads
 * exactly "no".
 */
package app.jallario.fahsai;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class Check_Open_Service {
    Boolean isAlertEnabled(Context context){

        Log.i("fahsai","Check_Open_Service : ทำการตรวจสอบสถานะการใช้งาน Service");

        // Uses the same preferences file that CallFahsaiService reads its sound setting from.
        SharedPreferences userDetails = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

       // A missing key defaults to "first", which is not "no", so a feature that was never set
       // counts as enabled.
       String session_fahsai_alertopt_weather  = userDetails.getString("session_fahsai_alertopt_weather","first");
       // This variable holds the value stored under "session_fahsai_alertopt_weatheruv".
       String session_fahsai_alertopt_weathertruewind  = userDetails.getString("session_fahsai_alertopt_weatheruv","first");
       String session_fahsai_alertopt_monk  = userDetails.getString("session_fahsai_alertopt_monk","first");
       String session_fahsai_alertopt_horo  = userDetails.getString("session_fahsai_alertopt_horo","first");
       String session_fahsai_alertopt_oil  = userDetails.getString("session_fahsai_alertopt_oil","first");
       String session_fahsai_alertopt_news  = userDetails.getString("session_fahsai_alertopt_news","first");
       String session_fahsai_alertopt_traffic  = userDetails.getString("session_fahsai_alertopt_traffic","first");
       String session_fahsai_alertopt_water  = userDetails.getString("session_fahsai_alertopt_water","first");
       String session_fahsai_alertopt_fire  = userDetails.getString("session_fahsai_alertopt_fire","first");
       String session_fahsai_alertopt_msg  = userDetails.getString("session_fahsai_alertopt_msg","first");
       String session_fahsai_alertopt_meeting  = userDetails.getString("session_fahsai_alertopt_meeting","first");
       String session_fahsai_widget_status_1  = userDetails.getString("session_fahsai_widget_status_1","first");
       String session_fahsai_widget_status_2  = userDetails.getString("session_fahsai_widget_status_2","first");


        // All thirteen must equal "no" for a false result; one value of "yes", "first" or anything
        // else makes the result true.
        if(session_fahsai_alertopt_weather.equals("no") &&
                session_fahsai_alertopt_weathertruewind.equals("no") &&
                session_fahsai_alertopt_monk.equals("no") &&
                session_fahsai_alertopt_horo.equals("no") &&
                session_fahsai_alertopt_oil.equals("no") &&
                session_fahsai_alertopt_news.equals("no") &&
                session_fahsai_alertopt_traffic.equals("no") &&
                session_fahsai_alertopt_water.equals("no") &&
                session_fahsai_alertopt_fire.equals("no") &&
                session_fahsai_alertopt_msg.equals("no") &&
                session_fahsai_widget_status_1.equals("no") &&
                session_fahsai_widget_status_2.equals("no") &&
                session_fahsai_alertopt_meeting.equals("no")

        ){
            //Alert is not set.

            Log.i("fahsai","Service ถูกปิดทั้งหมด");

            // Every alert and both widget flags are off.
            return false;
        }else{
            //Alert is set.

            Log.i("fahsai","Service มีการทำงานอยู่");

            return true;
        }


    }
}
