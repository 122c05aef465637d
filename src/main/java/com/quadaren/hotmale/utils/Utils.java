/*
 * Static helpers shared across screens: string, date and age formatting, photo URL building, JSON
 * field extraction with per-type defaults, media store lookups, dialog and keyboard handling,
 * network checks and a background logout call. The methods keep no state apart from the constants.
 * Many of them catch their own exceptions, print the stack trace and return a fallback such as an
 * empty string, null, zero or the unfilled label. The URL builders share getSizeSuffix and
 * isSpecialInitial, and the JSON readers share TypeOfResult to choose the returned type.
 */
package com.quadaren.hotmale.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.perks.PerksActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Utils {

    public final static Integer DEFAULT_GPS_INTERVAL_MINUTES = 5;

    public final static Integer DEFAULT_GPS_INTERVAL_INDEX = 1;

    /**
     * Read once, when the class loads, from the hotmale.photo.url system property, with a built-in
     * default. The URL builders append paths to it directly, so it must end with a slash.
     */
    public final static String PHOTO_URL = System.getProperty("hotmale.photo.url", "http://photos.example/userphotos/");

    /**
     * Whitespace-only text counts as blank, so "  " gives false.
     */
    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Hides the soft keyboard from the focused view's window. With no focused view or a null
     * activity nothing happens, and any failure is only printed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null, empty or all-zero date strings, and for anything that does not match
     * the full date-and-time pattern, such as a date without its time part.
     */
    public static Date parseDateTime(String datestring) {
        Date date = null;
        // Each call builds its own formatter because SimpleDateFormat instances are not
        // thread-safe; it uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            if (datestring != null) {
                if (!datestring.isEmpty()) {
                    if (!datestring.equals("0000-00-00") && !datestring.equals("0000-00-00 00:00:00"))
                        date = dateFormat.parse(datestring);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Builds PHOTO_URL + folder + lowercased username + /photos/ + name + size letter + .jpg. For
     * example, username Bob, name abc and SMALL give PHOTO_URL followed by b/bob/photos/abc.H.jpg.
     * A null or blank username yields an empty string.
     */
    public static String getPhotoUrl(String username, String name, Size size) {
        String result = "";

        // isEmptyValue already rejects null and whitespace-only names, so charAt(0) below always
        // has a character to read.
        if (!isEmptyValue(username) && username.length() != 0)
        {
            final String forward = "/";
            final String firstCharacter = username.toLowerCase().charAt(0) + forward;

            // Initials outside letters, 1-9 and space go to the shared others folder instead of a
            // per-initial folder.
            if (isSpecialInitial(String.valueOf(username.toLowerCase().charAt(0))))
                result = PHOTO_URL + "others/" + username.toLowerCase() + "/photos/" + name + "." + getSizeSuffix(size) + ".jpg";
            else
                result = PHOTO_URL + firstCharacter + username.toLowerCase() + "/photos/" + name + "." + getSizeSuffix(size) + ".jpg";
        }

        return result;
    }

    /**
     * Whether the initial is a single character outside letters, digits 1-9 and space;
     * such users are stored under the "others" folder.
     */
    public static boolean isSpecialInitial(String initial) {
        // The character class leaves out 0, so a username starting with 0 also counts as special.
        // A string longer than one character never matches.
        return initial != null && initial.matches("[^A-Za-z1-9 ]");
    }

    /**
     * Same layout as getPhotoUrl, with message choosing the /messages/ segment instead of
     * /photos/. With message false the result equals getPhotoUrl's.
     */
    public static String getPhotoOrMessageUrl(String username, String name, Size size, boolean message) {
        String result = "";

        if (!isEmptyValue(username) && username.length() != 0)
        {
            final String forward = "/";
            final String firstCharacter = username.toLowerCase().charAt(0) + forward;

            if (message) {
                if (isSpecialInitial(String.valueOf(username.toLowerCase().charAt(0))))
                    result = PHOTO_URL + "others/" + username.toLowerCase() + "/messages/" + name + "." + getSizeSuffix(size) + ".jpg";
                else
                    result = PHOTO_URL + firstCharacter + username.toLowerCase() + "/messages/" + name + "." + getSizeSuffix(size) + ".jpg";
            } else {
                if (isSpecialInitial(String.valueOf(username.toLowerCase().charAt(0))))
                    result = PHOTO_URL + "others/" + username.toLowerCase() + "/photos/" + name + "." + getSizeSuffix(size) + ".jpg";
                else
                    result = PHOTO_URL + firstCharacter + username.toLowerCase() + "/photos/" + name + "." + getSizeSuffix(size) + ".jpg";
            }
        }

        return result;
    }

    /**
     * Maps each Size to the one-letter suffix used in the file name. A null size makes the switch
     * throw NullPointerException.
     */
    private static String getSizeSuffix(Size size) {
        String result = "";

        switch (size) {
            case THUMBNAIL:
                result = "T";
                break;
            case SMALL:
                result = "H";
                break;
            case MEDIUM:
                result = "F";
                break;
            case BIG:
                result = "O";
                break;
            default: break;
        }

        return result;
    }

    /**
     * Strips trailing newlines but always keeps at least one character. For example, "a\n\n"
     * becomes "a", while "\n\n" keeps one newline. A null text is printed as an error and returned
     * as null.
     */
    public static CharSequence trimTrailingNewlines(CharSequence text) {
        try {
            int len = text.length();
            while (len > 1 && text.charAt(len - 1)=='\n') {
                text = text.subSequence(0, --len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Counts whole years from birthdate to now, subtracting one when this year's birthday is still
     * ahead, and appends " yo". A future birthdate gives a negative number without the suffix, and
     * null gives an empty string.
     */
    public static String getAgeString(Date birthdate) {
        String result = "";

        if (birthdate != null)
        {
            Calendar today = Calendar.getInstance();
            int todayYear = today.get(Calendar.YEAR);
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DAY_OF_MONTH);

            // The same Calendar is reused for the birthdate after today's fields were saved, so
            // the comparisons below read birth fields.
            today.setTime(birthdate);

            int age = todayYear - today.get(Calendar.YEAR);

            // For example, a year difference of 30 gives 29 when the birth month is after the
            // current month, or is the same month with a later day.
            if (todayMonth < today.get(Calendar.MONTH)){
                --age;
            } else if (todayMonth == today.get(Calendar.MONTH) && todayDay < today.get(Calendar.DAY_OF_MONTH)){
                --age;
            }

            result = age + (age < 0 ? "" : " yo");
        }

        return result;
    }

    /**
     * Returns false at the first false element. An empty array gives true, and a null array throws
     * NullPointerException.
     */
    public static boolean allTrue(boolean array[]) {
        boolean result = true;

        for(boolean b : array) {
            if(!b) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Joins the labels of a string-array resource at the selected indices with ", "; ids [0, 2]
     * over {a, b, c} give "a, c". An out-of-range index replaces the whole result with the
     * unfilled label. A null context gives an empty string, because the lookup fails before any
     * text is built and no label can be loaded.
     */
    public static String getSelectedItemsText(List<Integer> selectedIds, int arrayResId, Context context) {
        String result = "";

        try {
            String[] array = context.getResources().getStringArray(arrayResId);

            if (selectedIds != null && !selectedIds.isEmpty()) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    result += array[selectedIds.get(i)];

                    // Adds the separator after every item except the last.
                    if (selectedIds.size() > 1 && i < selectedIds.size() - 1)
                        result += ", ";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                result = context.getString(R.string.unfilled);
            }
        }

        return result;
    }

    /**
     * Looks up one label by an index given as text; "1" over {a, b, c} gives "b". A non-numeric or
     * out-of-range index gives the unfilled label, and null or empty input gives an empty string.
     */
    public static String getArrayItemText(String selectedId, int arrayResId, Context context) {
        String result = "";

        try {
            String[] array = context.getResources().getStringArray(arrayResId);

            if (selectedId != null && !selectedId.isEmpty()) {
                result += array[Integer.parseInt(selectedId)];
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null)
                result = context.getString(R.string.unfilled);
        }

        return result;
    }

    /**
     * Lists the positions of the true entries, separated by commas; {true, false, true} gives
     * "0,2". Null or all-false input gives an empty string.
     */
    public static String joinTrueIndices(boolean array[]) {
        String result = "";

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i]) {
                    if (result.isEmpty()) {
                        result += i + "";
                    } else {
                        result += "," + i;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Dismisses only a dialog that is showing, and skips it when its base context is an activity
     * that is finishing. A failed ContextWrapper cast or dismiss is caught and printed.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                Context dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if (dialogContext instanceof Activity) {
                    if (!((Activity) dialogContext).isFinishing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd birthday into a Calendar. Null, blank, all-zero or unparsable input
     * falls back to today's date 18 years back, keeping the current time of day.
     */
    public static Calendar parseBirthdayCalendar(String birthday) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        try {
            if (birthday == null || birthday.trim().isEmpty() || birthday.equals("0000-00-00") || birthday.equals("0000-00-00 00:00:00")) {
                int currentYear = calendar.get(Calendar.YEAR);
                calendar.set(currentYear - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // DateFormat.parse reads from the start of the text and ignores anything after the
                // date, so a value that includes a time part still yields its date.
                calendar.setTime(dateFormat.parse(birthday));
            }
        } catch (Exception e) {
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.set(currentYear - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Sends the logout request on the io scheduler, handles the callbacks on the main thread and
     * returns at once. The subscription is not kept, and the outcome is only logged.
     */
    public static void logOut() {
        Observable<StatusCode> logOutCall = MainApplication.getApiClient().execLogOut();

        if (logOutCall != null) {
            // Errors first pass through retryWhen with RxRetryWithDelay(16, 500), and only an
            // error it lets through reaches onError.
            logOutCall.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Subscriber<StatusCode>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // HTTP errors log their status code and message; other errors print
                            // the stack trace.
                            if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                Log.e("Utils", "Exception code: " + httpException.code() + " msg: " + httpException.message());
                            } else {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(StatusCode statusCode) {
                            handleStatusCode(statusCode);
                        }

                        public void handleStatusCode(StatusCode statusCode) {
                            if (statusCode != null) {
                                Log.e("Utils", "Status code: " + statusCode.getCode());
                            }
                        }

                    });
        }
    }

    /**
     * Checks for empty values of String, Integer and List; null counts as empty.
     * @param object Object to check.
     * @return true if the value is empty;
     */
    public static boolean isEmptyValue(Object object) {
        boolean result = false;

        if (object != null) {
            if (object instanceof String) {
                result = ((String) object).trim().isEmpty();
            } else if (object instanceof Integer) {
                // An Integer counts as empty only when it is zero, so 0 gives true and 5 gives
                // false.
                result = (Integer)object == 0;
            } else if (object instanceof ArrayList) {
                result = ((ArrayList) object).isEmpty();
            } else if (object instanceof List) {
                // Other List types reach this branch. Any other non-null object, such as a Long or
                // a Set, leaves result false.
                result = ((List) object).isEmpty();
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Join Integer type list items to String using "," character
     * @param list List to join
     * @return returns the join result;
     */
    public static String joinIntegers(List<Integer> list) {
        // [3, 5] gives "3,5" and an empty list gives an empty string; a null list throws
        // NullPointerException.
        String result = "";

        for (int i = 0; i < list.size(); i++) {
            if (result.isEmpty())
                result += String.valueOf(list.get(i));
            else
                result += "," + String.valueOf(list.get(i));
        }

        return result;
    }

    /**
     * Change String to Integer, 0 for a blank value
     * @param value String value to change Integer
     * @return The Integer value.
     */
    public static int parseIntOrZero(String value) {
        int result = 0;

        // Only blankness is checked, so text such as " 5" or "abc" throws NumberFormatException to
        // the caller.
        if (Utils.isNotBlank(value)) {
            result = Integer.parseInt(value);
        }

        return result;
    }

    /**
     * get real path with media URI
     * @param uri Media uri
     * @param context context
     * @return return the path string.
     */
    public static String getRealPathFromUri(Uri uri, Context context) {
        // loadInBackground runs the query for the media DATA column synchronously on the calling
        // thread. A null cursor, a missing column, an empty cursor or any query failure gives an
        // empty string. The finally block closes the cursor whenever one was opened.
        String result = "";
        CursorLoader cursorLoader;
        Cursor cursor = null;

        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursorLoader = new CursorLoader(context, uri, proj, null, null, null);
            cursor = cursorLoader.loadInBackground();

            if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } else {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Get thumbnail for an image file path
     * @param cr ContentResolver
     * @param imagePath Image Path
     * @return return the thumbnail bitmap.
     */
    public static Bitmap getImageThumbnail(ContentResolver cr, String imagePath) {
        // Finds the media store id of the external-storage image whose DATA equals imagePath, then
        // loads its micro thumbnail. No matching row, or any failure, gives null.
        Bitmap result = null;
        Cursor ca = null;

        try {
            ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { imagePath },
                    null);

            if (ca != null && ca.moveToFirst()) {
                int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));

                // Closed as soon as the id is read, before the thumbnail call; the finally block
                // closes it on the other paths.
                ca.close();

                result = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ca != null) {
                ca.close();
            }
        }

        return result;
    }

    /**
     * Checks whether external storage is mounted
     * @return true if external storage is mounted
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Removes empty-string elements in place and returns the same array, so ["a", "", "", "b"]
     * becomes ["a", "b"]. A null array, or an element with no string value such as a nested
     * object, makes the method return null.
     */
    public static JsonArray removeEmptyStrings(JsonArray jsonArray) {
        try {
            int size = jsonArray.size();

            for (int i = 0; i < size; i++) {
                if (jsonArray.get(i).getAsString().isEmpty()) {
                    jsonArray.remove(i);
                    size -= 1;
                    // Stepping back re-checks index i, which now holds the element that followed
                    // the removed one, and the reduced size keeps the loop in bounds.
                    i--;
                }
            }
        } catch (Exception e) {
            jsonArray = null;
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * LONG is handled only by getJsonObjectValue and FLOAT only by getJsonValue; in the other
     * method that type returns null.
     */
    public enum TypeOfResult {STRING, INT, DOUBLE, LONG, FLOAT, BOOLEAN}

    /**
     * Each value maps to a file-name letter in getSizeSuffix.
     */
    public enum Size {THUMBNAIL, BIG, MEDIUM, SMALL}

    public enum TypeOfPhotoList {PRIVATE, VAULT, PUBLIC}

    /**
     * Reads a Gson field as the requested type, starting from a default of "", 0.0f, 0.0, 0 or
     * false, or null for LONG. A missing field keeps that default. A field that is present but
     * null, non-primitive or an empty string gives -1 for INT and the default for the other types.
     * A value that cannot be converted, or an element that is not an object, ends in the catch and
     * returns the default.
     */
    public static Object getJsonValue(JsonElement jsonObject, String name, Utils.TypeOfResult type) {
        Object result = null;

        try {
            if (type == Utils.TypeOfResult.STRING) {
                result = "";
            } else if (type == Utils.TypeOfResult.FLOAT) {
                result = 0.0f;
            } else if (type == Utils.TypeOfResult.DOUBLE) {
                result = 0.0;
            } else if (type == Utils.TypeOfResult.INT) {
                result = 0;
            } else if (type == Utils.TypeOfResult.BOOLEAN) {
                result = false;
            }

            // With INT, {"age":""} gives -1, {} gives 0 and {"age":"31"} gives 31.
            if (jsonObject != null && jsonObject.getAsJsonObject().has(name)) {
                if (!jsonObject.getAsJsonObject().get(name).isJsonNull() && jsonObject.getAsJsonObject().get(name).isJsonPrimitive()
                        && !jsonObject.getAsJsonObject().get(name).getAsString().isEmpty()) {
                    if (type == TypeOfResult.STRING) {
                        result = jsonObject.getAsJsonObject().getAsJsonPrimitive(name).getAsString();
                    } else if (type == TypeOfResult.FLOAT) {
                        result = jsonObject.getAsJsonObject().getAsJsonPrimitive(name).getAsFloat();
                    } else if (type == TypeOfResult.DOUBLE) {
                        result = jsonObject.getAsJsonObject().getAsJsonPrimitive(name).getAsDouble();
                    } else if (type == Utils.TypeOfResult.INT) {
                        result = jsonObject.getAsJsonObject().getAsJsonPrimitive(name).getAsInt();
                    } else if (type == TypeOfResult.BOOLEAN) {
                        result = jsonObject.getAsJsonObject().getAsJsonPrimitive(name).getAsBoolean();
                    }
                } else {
                    if (type == Utils.TypeOfResult.INT)
                        result = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same contract for an org.json JSONObject, with a LONG default of 0L and no FLOAT default. A
     * present null value gives -1 for INT. A failed conversion, such as getInt on non-numeric
     * text, throws JSONException, which is caught so the default is returned.
     */
    public static Object getJsonObjectValue(JSONObject jsonObject, String name, Utils.TypeOfResult type) {
        Object result = null;

        try {
            if (type == Utils.TypeOfResult.STRING) {
                result = "";
            } else if (type == Utils.TypeOfResult.DOUBLE) {
                result = 0.0;
            } else if (type == TypeOfResult.LONG) {
                result = 0L;
            } else if (type == Utils.TypeOfResult.INT) {
                result = 0;
            } else if (type == Utils.TypeOfResult.BOOLEAN) {
                result = false;
            }

            if (jsonObject != null && jsonObject.has(name)) {
                if (!jsonObject.isNull(name) && jsonObject.opt(name) != null) {
                    if (type == TypeOfResult.STRING) {
                        result = jsonObject.getString(name);
                    } else if (type == TypeOfResult.DOUBLE) {
                        result = jsonObject.getDouble(name);
                    } else if (type == TypeOfResult.LONG) {
                        result = jsonObject.getLong(name);
                    } else if (type == Utils.TypeOfResult.INT) {
                        result = jsonObject.getInt(name);
                    } else if (type == Utils.TypeOfResult.BOOLEAN) {
                        result = jsonObject.getBoolean(name);
                    }
                } else {
                    if (type == Utils.TypeOfResult.INT)
                        result = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the index of the first label that contains searchParam as a substring, so "male"
     * matches "female" if that label comes first. No match also returns 0, the same as a match at
     * index 0. A null context or searchParam throws to the caller.
     */
    public static int indexOfArrayItem(Context context, int arrayResId, String searchParam) {
        int result = 0;

        String[] genderArray = context.getResources().getStringArray(arrayResId);
        for (int i = 0; i < genderArray.length; i++) {
            if (genderArray[i].contains(searchParam)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Shows a dialog offering PerksActivity. The positive button starts it with flags that bring
     * an existing instance in the task to the front instead of stacking a new one. The negative
     * button only closes the dialog. Failures while building or showing the dialog are printed and
     * swallowed.
     */
    public static void showBecomePerksDialog(final Activity activity) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.become_perks_member_title);
            dialogBuilder.setMessage(R.string.become_perks_member)
                    .setPositiveButton(R.string.get_perks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.startActivity(new Intent(activity, PerksActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

            android.app.Dialog dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the match to activities that accept the default category, which
     * are the ones an implicit startActivity can reach; the result is true when at least one
     * exists.
     */
    public static boolean isIntentResolvable(Intent intent, Context context) {
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Checks the active network; without a context the network is assumed available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting also counts as available.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                return true;
            }

            return false;
        }

        return true;
    }
}
