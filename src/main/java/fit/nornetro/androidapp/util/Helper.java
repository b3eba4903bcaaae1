/*
 * Static helpers for converting between metric and imperial units, reformatting and formatting
 * dates, hashing a string to MD5 hex, checking for a Chinese default locale, converting dp and px,
 * and resolving a content Uri to a file path through MediaStore. The two summary builders turn a
 * list of ActionData sets into one line of per-field ranges, one as HTML font markup and one as
 * plain text. The HTML one calls cmToInInt and isChineseLanguage to show centimetre values in
 * inches outside Chinese locales. Methods work from their arguments, the default locale and the
 * system display metrics.
 */
package fit.nornetro.androidapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import fit.nornetro.androidapp.model.ActionData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Helper {

    /**
     * Holds a Context; isChineseLanguage uses the default locale instead.
     */
    private static Context mcontext;

   /**
    * Writes s at debug level under the tag "DEBUG".
    */
   public static void log(String s){
       Log.d("DEBUG",s);
   }

    public static int kgToLb(int kgs) {
        // Uses 453.59237 g per pound; kgs * 1000 is done in int arithmetic before the division.
        // Example: 70 kg gives 70000 / 453.59237 = 154.32, rounded to 154.
        double lbs = kgs * 1000 / 453.59237;
        return (int) Math.round(lbs);
    }

    public static int lbToKg(int lbs) {
        // Example: 154 lb gives 69.85, rounded to 70, so a round trip need not return the starting
        // value.
        double kgs = (double) lbs * 453.59237 / (double) 1000;
        return (int) Math.round(kgs);
    }

    public static int mileToKm(int miles) {
        // Uses 1.609 km per mile; 10 miles gives 16.09, rounded to 16.
        double km = (double) miles * 1.609;
        return (int) Math.round(km);
    }

    public static int kmToMile(int km) {
        // Example: 16 km gives 16 / 1.609 = 9.94, rounded to 10.
        double miles =  km / 1.609;
        return (int) Math.round(miles);
    }

    public static String cmToIn(int cms) {
        // Whole feet are truncated, and the leftover centimetres are rounded to inches. Example:
        // 180 cm gives 5 feet, then (180 - 152.4) / 2.54 = 10.87, rounded to 11, so 5'11".
        int feet = (int) (cms / 30.48);
        double inches = Math.round((cms - feet * 30.48) / 2.54);
        // Rounding can reach 12 inches, which is carried into feet: 182 cm gives 5 feet and 11.65
        // rounded to 12, returned as 6'0".
        if (inches == 12) {
            feet++;
            return feet + "'0\"";
        } else if (feet > 0) {
            return (feet + "'" + (int) inches + "\"");
        } else if (inches == 0) {
            // Reached only when feet is 0 and the inches round to 0, for example 1 cm, giving
            // "0'".
            return Integer.toString(feet) + "'";
        } else {
            // Under one foot only inches are shown: 20 cm gives 7.87, rounded to 8, as 8".
            return (int) inches + "\"";
        }
    }

    public static int cmToInInt(int cms) {
        // Example: 180 cm gives 70.87, rounded to 71.
        double inches = Math.round(cms / 2.54);
        return (int) inches;
    }

    public static int inToCm(String inches) {
        // Reads the shape cmToIn produces: feet before the apostrophe and optional inches up to
        // the double quote.
        if (inches.contains("'")) {
            int feet = Integer.valueOf(inches.substring(0, inches.indexOf("'")));
            int inch = 0;
            // A length over two is taken to mean an inch part follows. "5'" gives 0 inches, while
            // 5'11" gives 5 * 30.48 + 11 * 2.54 = 180.34, rounded to 180.
            if (inches.length() > 2)
                inch = Integer.valueOf(inches.substring(inches.indexOf("'") + 1, inches.indexOf("\"")));
            return (int) Math.round(feet * 30.48 + inch * 2.54);
        } else {
            // Inch-only form such as 8" gives 8 * 2.54 = 20.32, rounded to 20.
            return (int) Math.round(Integer.valueOf(inches.substring(0, inches.indexOf("\""))) * 2.54);
        }
    }

    public static int inIntToCm(int inches) {
        // Example: 71 inches gives 180.34, rounded to 180.
        double cm = inches * 2.54;
        return (int) Math.round(cm);
    }

    public static String formatDate(String dateStringInfor, String formatInfor, String formatOutput) throws ParseException {
        // Parses with one pattern and prints with another, both in the default locale and time
        // zone; input not matching formatInfor throws ParseException to the caller.
        SimpleDateFormat formatter1 = new SimpleDateFormat(formatInfor);
        Date date = formatter1.parse(dateStringInfor);
        SimpleDateFormat formatter = new SimpleDateFormat(formatOutput);
        String output = formatter.format(date);
        return output;
    }

    public static String getMd5(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        MessageDigest messageDigest = null;

        try {

            // If MD5 is unavailable the process exits, so messageDigest is not null after this
            // block.
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytes);

        } catch (NoSuchAlgorithmException exception) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }

        byte[] digest = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking maps the signed byte to 0 to 255, and one-digit hex gets a leading zero, so
            // byte 10 gives "0a" and -1 gives "ff".
            int integer = b & 0xFF;
            if (Integer.toHexString(integer).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(integer));
            } else {
                sb.append(Integer.toHexString(integer));
            }
        }
        // A 16-byte digest yields exactly 32 hex characters, so this returns the whole string.
        return sb.substring(0, 32);
    }
    public static boolean isChineseLanguage(){
        Locale locale=Locale.getDefault();
        String language=locale.getLanguage();
        // True when the lower-cased language code of the default locale contains "zh".
        if (language!=null&&language.toLowerCase().contains("zh"))
            return true;
        else
            return false;
    }

    public static int dp2px(int dp) {
        // Scales by display density and truncates; at density 2.0, 8 dp gives 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int px2dp(int px) {
        // Divides by density and truncates, so at density 2.0, 15 px gives 7 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);


    }
    /**
     * Multiplies by 1000 to get epoch milliseconds; SimpleDateFormat formats in the default time
     * zone, so 90 becomes 90000 ms shown in local time.
     */
    public static String getDTUTC(String format,long time){
      // time is in seconds
      return new SimpleDateFormat(format)
              .format(time*1000);
    }

    /**
     * Appends set count, then load, operation and duration ranges, each only when the first set
     * has that unit, then the rest range. Units are read from get(0), so the list must hold at
     * least one set.
     */
    public static String getActionSummary(List<ActionData> actionDataList) {
        // Values use colour #FE9600 and labels #000000; three sets open the line with " 3 " then "
        // sets/".
        StringBuffer summaryString=new StringBuffer("<font color=\"#FE9600\"> "+actionDataList.size()+" </font><font color=\"#000000\"> sets/</font>");
        int maxLoad=0,minLoad= Integer.MAX_VALUE;
        double maxOperation = 0,minOperation=Double.MAX_VALUE;
        int maxRest =0,minRest=Integer.MAX_VALUE;
        int maxDuration=0 ,minDuration=Integer.MAX_VALUE;
        for(ActionData actionData:actionDataList){
            if(maxLoad<actionData.load)
                maxLoad=actionData.load;
            if(minLoad>actionData.load)
                minLoad=actionData.load;
            if(maxOperation<actionData.operation)
                maxOperation=actionData.operation;
            if(minOperation>actionData.operation)
                minOperation=actionData.operation;
            if(maxRest<actionData.restTime)
                maxRest=actionData.restTime;
            if(minRest>actionData.restTime)
                minRest=actionData.restTime;
            if(maxDuration<actionData.duration)
                maxDuration=actionData.duration;
            if(minDuration>actionData.duration)
                minDuration=actionData.duration;
        }
        if(!TextUtils.isEmpty(actionDataList.get(0).loadUnit)){
            // Centimetre loads show in inches outside Chinese locales: loads of 50 and 60 cm give
            // 19.69 and 23.62, shown as "20 ~ 24 in/".
            if(actionDataList.get(0).loadUnit.equals("cm") && !Helper.isChineseLanguage()){
                // Equal min and max print one value instead of a range.
                if(maxLoad!=minLoad){
                    summaryString.append("<font color=\"#FE9600\"> "+cmToInInt(minLoad)+" ~ "+cmToInInt(maxLoad)+"</font><font color=\"#000000\">  in/</font>");
                }else{
                    summaryString.append("<font color=\"#FE9600\"> "+cmToInInt(minLoad)+"</font><font color=\"#000000\"> in/</font>");
                }

            }else{
                if(maxLoad!=minLoad){
                    summaryString.append("<font color=\"#FE9600\"> "+minLoad+" ~ "+maxLoad+"</font><font color=\"#000000\"> "+actionDataList.get(0).loadUnit+"/</font>");
                }else{
                    summaryString.append("<font color=\"#FE9600\"> "+minLoad+"</font><font color=\"#000000\"> "+actionDataList.get(0).loadUnit+"/</font>");
                }
            }

        }
        if(!TextUtils.isEmpty(actionDataList.get(0).operationUnit)){
            // Operation is compared as a double but printed truncated, so 10.2 and 10.7 differ and
            // print as "10 ~ 10".
            if(maxOperation!=minOperation){
                summaryString.append("<font color=\"#FE9600\"> "+(int)minOperation+" ~ "+(int)maxOperation+"</font><font color=\"#000000\"> "+actionDataList.get(0).operationUnit+"/</font>");
            }else{
                summaryString.append("<font color=\"#FE9600\"> "+(int)minOperation+"</font><font color=\"#000000\"> "+actionDataList.get(0).operationUnit+"/</font>");
            }

        }
        if(!TextUtils.isEmpty(actionDataList.get(0).durationUnit)){
            // Duration follows the same centimetre-to-inch rule as load.
            if(actionDataList.get(0).durationUnit.equals("cm") && !Helper.isChineseLanguage()){
                if(maxDuration!=minDuration){
                    summaryString.append("<font color=\"#FE9600\"> "+cmToInInt(minDuration)+" ~ "+cmToInInt(maxDuration)+"</font><font color=\"#000000\"> in/</font>");
                }else{
                    summaryString.append("<font color=\"#FE9600\"> "+cmToInInt(minDuration)+"</font><font color=\"#000000\"> in/</font>");
                }
            }else {
                if(maxDuration!=minDuration){
                    summaryString.append("<font color=\"#FE9600\"> "+minDuration+" ~ "+maxDuration+"</font><font color=\"#000000\"> "+actionDataList.get(0).durationUnit+"/</font>");
                }else{
                    summaryString.append("<font color=\"#FE9600\"> "+minDuration+"</font><font color=\"#000000\"> "+actionDataList.get(0).durationUnit+"/</font>");
                }
            }
        }

            // Rest is always appended, with an "r" prefix and "sec" label, and ends the line
            // without a trailing slash.
            if(maxRest!=minRest){
                summaryString.append("<font color=\"#FE9600\">r "+minRest+" ~ "+maxRest+"</font><font color=\"#000000\"> sec</font>");
            }else{
                summaryString.append("<font color=\"#FE9600\">r "+minRest+"</font><font color=\"#000000\"> sec</font>");
            }

        return summaryString.toString();
    }

    public static String getActionSummaryNoColor(List<ActionData> actionDataList) {
        // Same ranges in plain text, with no inch conversion, and it also needs a non-empty list.
        // Example: three sets with loads 20 and 25 in unit kg, no other units and rest 60 each
        // give "3 sets/ 20 ~ 25 kg/r 60 sec".
        StringBuffer summaryString=new StringBuffer(actionDataList.size()+" sets/");
        int maxLoad=0,minLoad= Integer.MAX_VALUE;
        double maxOperation = 0,minOperation=Double.MAX_VALUE;
        int maxRest =0,minRest=Integer.MAX_VALUE;
        int maxDuration=0 ,minDuration=Integer.MAX_VALUE;
        for(ActionData actionData:actionDataList){
            if(maxLoad<actionData.load)
                maxLoad=actionData.load;
            if(minLoad>actionData.load)
                minLoad=actionData.load;
            if(maxOperation<actionData.operation)
                maxOperation=actionData.operation;
            if(minOperation>actionData.operation)
                minOperation=actionData.operation;
            if(maxRest<actionData.restTime)
                maxRest=actionData.restTime;
            if(minRest>actionData.restTime)
                minRest=actionData.restTime;
            if(maxDuration<actionData.duration)
                maxDuration=actionData.duration;
            if(minDuration>actionData.duration)
                minDuration=actionData.duration;
        }
        if(!TextUtils.isEmpty(actionDataList.get(0).loadUnit)){
                if(maxLoad!=minLoad){
                    summaryString.append(" "+minLoad+" ~ "+maxLoad+" "+actionDataList.get(0).loadUnit+"/");
                }else{
                    summaryString.append(" "+minLoad+" "+actionDataList.get(0).loadUnit+"/");
                }


        }
        if(!TextUtils.isEmpty(actionDataList.get(0).operationUnit)){
            if(maxOperation!=minOperation){
                summaryString.append(" "+(int)minOperation+" ~ "+(int)maxOperation+" "+actionDataList.get(0).operationUnit+"/");
            }else{
                summaryString.append(" "+(int)minOperation+" "+actionDataList.get(0).operationUnit+"/");
            }

        }
        if(!TextUtils.isEmpty(actionDataList.get(0).durationUnit)){

            if(maxDuration!=minDuration){
                summaryString.append(" "+minDuration+" ~ "+maxDuration+" "+actionDataList.get(0).durationUnit+"/");
            }else{
                summaryString.append(" "+minDuration+" "+actionDataList.get(0).durationUnit+"/");
            }

        }

        if(maxRest!=minRest){
            summaryString.append("r "+minRest+" ~ "+maxRest+" sec");
        }else{
            summaryString.append("r "+minRest+" sec");
        }

        return summaryString.toString();
    }

    /**
     * 相对路径转绝对路径
     */
    public static String queryAbsolutePath(Context context, Uri uri) {
        // Requests only the MediaStore DATA column, which is expected to hold the file path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is read; a null cursor or no rows falls through to return null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception ex) {
            // Any failure, including a missing DATA column, is printed and ends in a null result.
            ex.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return above.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
