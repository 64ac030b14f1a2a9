/*
 * Static helpers with no shared state: input checks by regular expression, dp-to-pixel conversion,
 * keyboard hiding, an e-mail chooser, relative-time labels, a text color for a hex background and
 * default image-loader options. For relative time, datetimeToString turns both the beat time and
 * the current time into a day count via getSerialDate and a second-of-day count via
 * getSerialSecond. It then formats the difference with printDayDifference or
 * printSecondDifference.
 */
package com.zennero.Zennero.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennero.Zennero.R;
import com.zennero.Zennero.core.AppController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    // ---------- Regular Expression -----------

    public static boolean isValidEmail(String email) {
        // The address must end in a dot plus two or more letters. The local part allows letters,
        // digits, underscore, hyphen and plus, in dot-separated segments.
        Pattern pattern = Pattern
                .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean isValidUsername(String username) {
        // Must start with a lowercase letter, and every separator from the bracket needs at least
        // one lowercase letter or digit after it: "ab_c1" matches, while "ab_", "ab__c" and "Ab"
        // do not.
        Pattern pattern = Pattern.compile("^[a-z][a-z0-9]*([\\\\._][a-z0-9]+)*$");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }


    // ----------- Conversion -----------

    @Deprecated
    public static int DpToPx(Context context, int dp){
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * The float is truncated: 10 dp at density 1.5 gives 15, while 3 dp gives 4.5 and so 4.
     */
    public static int DpToPx(int dp){
        Resources r =   AppController.getInstance().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }


    // ----------- View Modification -----------

    public static void hideKeyboard(Activity activity) {
        View v = activity.getWindow().getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing happens.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // ------------- Misc --------------

    public static void prepareEmail(Context context, String[] email, String subject) {
        prepareEmail(context, email, subject, null);
    }

    public static void prepareEmail(Context context, String[] email, String subject, String bodyText) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , email);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (bodyText != null) {
            i.putExtra(Intent.EXTRA_TEXT   , bodyText);
        }

        // An ActivityNotFoundException from the launch shows a toast instead of propagating.
        try {
            context.startActivity(Intent.createChooser(i,
                    context.getString(R.string.send_email_chooser_title)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.send_email_no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * beatTime is sliced at fixed positions, so it must follow the "yyyy-MM-dd HH:mm:ss" layout of
     * the formatted current time. Null or empty gives "Just Now", and a beat on a later day than
     * now gives " ".
     */
    public static String datetimeToString(String beatTime){
        String s="";

        if(beatTime == null || beatTime.isEmpty())
            s="Just Now";

        else{
            //current date and time
            SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current time is taken in GMT, so beatTime must be in UTC for the difference to
            // hold.
            df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String currentTime =df.format(Calendar.getInstance().getTime());

            //parse current date and time to get year,month,day,hour,minute,second
            int currentYear =Integer.parseInt(currentTime.substring(0, 4));
            int currentMonth =Integer.parseInt(currentTime.substring(5,7));
            int currentDay =Integer.parseInt(currentTime.substring(8, 10));
            int currentHour =Integer.parseInt(currentTime.substring(11, 13));
            int currentMinute=Integer.parseInt(currentTime.substring(14, 16));
            int currentSecond=Integer.parseInt(currentTime.substring(17, 19));

            //parse string: beatTime to get year,month,day,hour,minute,second
            int beatYear =Integer.parseInt(beatTime.substring(0, 4));
            int beatMonth =Integer.parseInt(beatTime.substring(5,7));
            int beatDay =Integer.parseInt(beatTime.substring(8, 10));
            int beatHour =Integer.parseInt(beatTime.substring(11, 13));
            int beatMinute=Integer.parseInt(beatTime.substring(14, 16));
            int beatSecond=Integer.parseInt(beatTime.substring(17, 19));

            // get difference of current date and beat's date in days and seconds
            int dayDiff=getSerialDate(currentDay,currentMonth,currentYear)-getSerialDate(beatDay,beatMonth,beatYear);
            int secondDiff= getSerialSecond(currentSecond,currentMinute,currentHour)-getSerialSecond(beatSecond,beatMinute,beatHour);

            // check if it's over 2days,one day ago,today
            if(dayDiff>1)					//over 2 days
                s= printDayDifference(dayDiff);
            else if(dayDiff==1){
                // Example: beat at 23:00:00, now 01:00:00 the next day. dayDiff is 1 and
                // secondDiff is 3600 − 82800 = −79200; adding 86400 gives 7200, printed as "2 h".
                // A full day or more apart gives "yesterday".
                if(secondDiff>=0)			//yesterday
                    s="yesterday";
                else if(secondDiff<0)		//less than a day has passed
                {
                    secondDiff=secondDiff+86400;
                    s=printSecondDifference(secondDiff);
                }
            }else if(dayDiff==0){			//today
                s=printSecondDifference(secondDiff);
            }else{							//others: unknown
                s=" ";
            }
        }
        return s;
    }

    private static int getSerialDate(int dd,int mm,int yy){
        int nSerialDate;
        if (dd==29 && mm==2 && yy==1900)	//29-Feb-1900 -- Excel thinks its a valid date
            nSerialDate=60;
        else
        {
            // Converts a Gregorian date to a running day count, so two results subtract to a day
            // difference. (mm-14)/12 truncates to -1 for January and February and to 0 otherwise,
            // so those two months are counted at the end of the previous year.
            nSerialDate = (1461*(yy+4800+((mm-14)/12)))/4 +(367*(mm-2-12*((mm-14)/12)))/12 - (3*((yy+4900+((mm-14)/12))/100))/4 +dd - 2415019 - 32075;
            if (nSerialDate<60)				//Because of the 29-Feb-1900 issue
                nSerialDate--;
        }
        return nSerialDate;
    }

    private static int getSerialSecond(int ss,int mm,int hh){
        return (hh*3600+mm*60+ss)  ;
    }

    private static String printSecondDifference(int secondDiff){
        String s ="";
        //over an hour
        if(secondDiff >= 3600){
            if(secondDiff/3600>1){
                s=String.valueOf(secondDiff/3600)+" h";
            }
            else{
                s=String.valueOf(secondDiff/3600)+" h";
            }
        }
        else if(secondDiff <3600 && secondDiff >=60){
            if(secondDiff/60 >1){
                s=String.valueOf(secondDiff/60)+" min";
            }
            else{
                s=String.valueOf(secondDiff/60)+" min";
            }
        }
        else if(secondDiff < 60){		//within 1 min
            s="Just now";
        }
        else{							// others: unknown
            s=" ";
        }

        return s;
    }

    private static String printDayDifference(int dayDiff){
        String s = "";
        // Years and months count as 365 and 30 days, floored: 400 days gives "1 y", 75 gives "2 m"
        // and 12 gives "12 d".
        if(dayDiff >= 365){
            if(dayDiff/365>1)
                s = String.valueOf(dayDiff/365)+" y";
            else
                s = String.valueOf(dayDiff/365)+" y";
        }
        else if(dayDiff<365 && dayDiff >=30){
            if(dayDiff/30>1)
                s=String.valueOf(dayDiff/30) + " m";
            else
                s=String.valueOf(dayDiff/30) + " m";
        }
        else if(dayDiff < 30){
            s=String.valueOf(dayDiff) + " d";
        }
        else{
            s=" ";
        }
        return s;
    }

    // returns black text color for a light hex color, white otherwise
    public static int handleMoodColor(String color_str){

        // Expects hex digits without a '#', since a '#' would make parseLong throw; with eight
        // digits the leading byte is masked away. Luminance is a plain channel average: "ffcc00"
        // gives (255+204+0)/3 = 153, which is not above 180, so the text is white, while "ffffff"
        // gives 255 and black text.
        int color = (int) Long.parseLong(color_str,16);
        int r = (color>>16)&0xFF;
        int g = (color>>8)&0xFF;
        int b = (color>>0)&0xFF;
        int luminance = (r+g+b)/3;

        int textColor;
        if(luminance>180){
            textColor = 0xff000000;
        }else{
            textColor = 0xffffffff;
        }
        return textColor;
    }

    // ----------- Image Loading -----------

    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
