/*
 * Turns each server operation into one request: api or ugymApi builds the full URL from a route,
 * and the URL is handed, with any body, to a sender object. Most operations share post, which
 * wraps SendDataPost. Reads use SendData, and the remaining operations pick a sender for DELETE,
 * PUT, cancelling stale requests or a special reply. No method returns a result; the caller's
 * callback receives it later. The single instance also holds ugymMachineId, which machineRegister
 * sets and the other two machine calls read, so those two calls need a register on this instance
 * first.
 */
package fit.mohot.andriodapp.util;

import android.content.Context;
import android.net.Uri;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroupCreateActions;
import fit.mohot.andriodapp.model.ActionGroupUpdateAction;
import fit.mohot.andriodapp.model.AddNewCommentData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UpLoadUserData;
import fit.mohot.andriodapp.model.UpdateCommentData;
import fit.mohot.andriodapp.model.UpdateUserDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;

/**
 * Builds the server URLs and hands each request to the sender whose reply fits its callers. Every
 * URL is R.string.api plus the route and the access token, as in UploadTask; the U-Gym machine
 * calls use R.string.ugym_api. The senders start the request in their constructors, and the
 * callbacks get what the sender passes on (see the Send* classes).
 */
public class DownloadTask {
    /**
     * Created on first use by getInstance and held in a static field, so ugymMachineId is kept
     * between calls made from different screens.
     */
    private static DownloadTask instance = null;
    /**
     * Ends every api URL, so each one already has a query string, which is why every extra
     * parameter below is added with "&". For the route "/users/sno", the URL is the api base, then
     * "/users/sno?access_token=", then the token.
     */
    private static final String token = "?access_token=";
    /**
     * The U-Gym machine registered last. The workout calls after machineRegister go to it.
     */
    private String ugymMachineId;

    public static DownloadTask getInstance() {
        // The outer test skips the lock once the instance exists. The inner test, under the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DownloadTask.class) {
                if (instance == null) {
                    instance = new DownloadTask();
                }
            }
        }
        return instance;
    }

    private String api(Context context, String route) {
        // The parts are joined in this order: base, route, token key, token. The token is read
        // from Helper on every call and not stored here, so each request carries whatever token
        // Helper holds at that moment.
        return context.getString(R.string.api) + route + token + Helper.getToken(context);
    }

    private String ugymApi(Context context, String route) {
        // Adds no token and no query string, so the machine calls begin their first parameter with
        // "?" rather than "&".
        return context.getString(R.string.ugym_api) + route;
    }

    private void post(Context context, String route, Object body, DownloadDataCallback downloadDataCallback) {
        // The sender is created and then dropped, and nothing is returned or kept. A request sent
        // this way therefore cannot be cancelled or awaited from this class.
        new SendDataPost(context, api(context, route), body, downloadDataCallback);
    }

    // ---------------------------------------------------------------- accounts

    public void signUp(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Body-only POSTs such as this one put every parameter in sendDataObject; apart from the
        // route, the URL is the same as for the other account calls.
        post(context, "/users/signup", sendDataObject, downloadDataCallback);
    }

    public void login(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/login", sendDataObject, downloadDataCallback);
    }

    public void reflashToken(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Like every api route, this URL already carries the token that Helper holds when the call
        // is made.
        post(context, "/users/refreshtoken", sendDataObject, downloadDataCallback);
    }

    /**
     * The callback gets the raw JSONObject on success (any non-null value), null otherwise.
     */
    public void reset(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPostReset(context, api(context, "/users/reset"), sendDataObject, downloadDataCallback);
    }

    public void changePassword(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/password", sendDataObject, downloadDataCallback);
    }

    public void addUserFCMToken(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/fcmtoken", sendDataObject, downloadDataCallback);
    }

    public void verifyUserSNO(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Uses SendDataSN instead of post, so that sender, not SendDataPost, decides what reaches
        // the callback.
        new SendDataSN(context, api(context, "/users/sno"), sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- user data

    public void getUserData(Context context, String userId, DownloadDataCallback downloadDataCallback) {
        // userId goes into the path as given, without encoding, so it must be a value that is
        // valid in a URL path. Only machineRegister and workoutOutputLimitTime encode their input.
        new SendData(context, api(context, "/users/" + userId), downloadDataCallback);
    }

    /**
     * PUT of the first-login profile of the signed-in user. Success reaches the callback as a
     * String.
     */
    public void putUserData(Context context, UpLoadUserData upLoadUserData, DownloadDataCallback downloadDataCallback) {
        // The path id comes from Helper.getUserID, not from a parameter, so this call can only
        // write the profile of the user stored as signed in.
        new SendDataPut(context, api(context, "/users/" + Helper.getUserID(context)), upLoadUserData, downloadDataCallback);
    }

    public void updateUserData(Context context, UpdateUserDataObject updateUserDataObject, DownloadDataCallback downloadDataCallback) {
        // Unlike putUserData, no user id is put in the path; the request goes through post with
        // the body object.
        post(context, "/users/update", updateUserDataObject, downloadDataCallback);
    }

    public void addUserDefineId(Context context, UserData userData, DownloadDataCallback downloadDataCallback) {
        // Goes through post with a UserData body, whereas most account calls send a
        // SendDataObject.
        post(context, "/users/defineid", userData, downloadDataCallback);
    }

    public void getUserStat(Context context, String myUserId, String ownerId, DownloadDataCallback downloadDataCallback) {
        // The extra parameter follows the token. With ownerId "a" and myUserId "b", the URL is the
        // api base plus "/users/a/stat?access_token=", then the token, then "&myUserId=b".
        new SendData(context, api(context, "/users/" + ownerId + "/stat") + "&myUserId=" + myUserId, downloadDataCallback);
    }

    public void getUserQA(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/qa/get", sendDataObject, downloadDataCallback);
    }

    public void setUserQA(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/qa", sendDataObject, downloadDataCallback);
    }

    public void getAllPropNow(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // getAllPropNow and getPropHistory send the same body type; only the route differs between
        // them.
        post(context, "/props/now", sendDataObject, downloadDataCallback);
    }

    public void getPropHistory(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/props/history", sendDataObject, downloadDataCallback);
    }

    /**
     * Fire-and-forget DELETE; the callback is never called.
     */
    public void removeProp(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // propId goes in the path and ownerId in the query, so both fields of sendDataObject must
        // be set. With propId "p" and ownerId "o", the URL ends "/props/p?access_token=", then the
        // token, then "&ownerId=o".
        new SendDataDelete(context, api(context, "/props/" + sendDataObject.propId) + "&ownerId=" + sendDataObject.ownerId);
    }

    // ---------------------------------------------------------------- finding users

    /**
     * A new search cancels the previous one.
     */
    public void findBuddy(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // setContent is called on the object that getInstance returns; the SendKeyWord made with
        // new serves only to reach that method.
        new SendKeyWord().getInstance().setContent(context, api(context, "/users/search"), sendDataObject, downloadDataCallback);
    }

    public void findNear(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // findNear, findMyFF, checkFBUsersInNornetro and getRecommendCoach carry all their input
        // in the body and use plain post, so none of them cancels an earlier request.
        post(context, "/users/near", sendDataObject, downloadDataCallback);
    }

    public void findMyFF(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/ff", sendDataObject, downloadDataCallback);
    }

    public void checkFBUsersInNornetro(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/facebook", sendDataObject, downloadDataCallback);
    }

    public void getRecommendCoach(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/users/coaches/recommend", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- work sheets

    public void createNewWorkSheet(Context context, WorkSheet workSheet, DownloadDataCallback downloadDataCallback) {
        // createNewWorkSheet and createNewTemplateWS send the same WorkSheet type; only the route
        // differs.
        post(context, "/worksheets", workSheet, downloadDataCallback);
    }

    public void createNewTemplateWS(Context context, WorkSheet workSheet, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/templates", workSheet, downloadDataCallback);
    }

    public void getWorkSheetDetail(Context context, String workSheetId, DownloadDataCallback downloadDataCallback) {
        // A read by id: the id goes in the path and there is no body.
        new SendData(context, api(context, "/worksheets/" + workSheetId), downloadDataCallback);
    }

    /**
     * PUT of workSheetData. Callers only test the reply for null.
     */
    public void upLoadWorkSheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // workSheetId is read from the same object that is sent as the body, so it must be set
        // before the call. A null id is concatenated as the text "null".
        new SendDataPut(context, api(context, "/worksheets/" + sendDataObject.workSheetId), sendDataObject, downloadDataCallback);
    }

    public void getWorkSheetsDetail(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Unlike getWorkSheetDetail, which puts one id in the path, this sends sendDataObject as
        // the body through post.
        post(context, "/worksheets/details", sendDataObject, downloadDataCallback);
    }

    /**
     * month is 1 to 12.
     */
    public void getDayWorkSheetDetail(Context context, String ownerId, int day, int month, int year, DownloadDataCallback downloadDataCallback) {
        // The numbers are appended in decimal with no padding and no range check, so month 3 is
        // sent as "month=3", not "03". The query keys follow in this order: ownerId, day, month,
        // year.
        new SendData(context, api(context, "/worksheets/day") + "&ownerId=" + ownerId
                + "&day=" + day + "&month=" + month + "&year=" + year, downloadDataCallback);
    }

    public void getDayWorkSheetDetailOfMyStudent(Context context, String ownerId, int day, int month, int year, DownloadDataCallback downloadDataCallback) {
        // The ownerId argument is sent under the coachId key, so callers pass the coach's own id
        // here.
        new SendData(context, api(context, "/worksheets/day/students") + "&coachId=" + ownerId
                + "&day=" + day + "&month=" + month + "&year=" + year, downloadDataCallback);
    }

    /**
     * A newer month request cancels one still pending (the calendar is swiped month by month).
     */
    public void getMonthWorkSheet(Context context, String ownerId, int month, int year, DownloadDataCallback downloadDataCallback) {
        new SendDataRemoveLast(context, api(context, "/worksheets/month") + "&ownerId=" + ownerId
                + "&month=" + month + "&year=" + year, downloadDataCallback);
    }

    public void getMonthWorkSheetOfMyStudents(Context context, String ownerId, int month, int year, DownloadDataCallback downloadDataCallback) {
        // Uses the same sender and date parameters as getMonthWorkSheet, with ownerId again sent
        // as coachId.
        new SendDataRemoveLast(context, api(context, "/worksheets/month/students") + "&coachId=" + ownerId
                + "&month=" + month + "&year=" + year, downloadDataCallback);
    }

    /**
     * A newer week request cancels one still pending.
     */
    public void checkWorkSheetCountFromTo(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPostRemoveLast(context, api(context, "/worksheets/existdates"), sendDataObject, downloadDataCallback);
    }

    public void getWorkSheetSince(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Every worksheet call from here through getWSTUWithUserData differs only in its route and
        // puts all its input in sendDataObject.
        post(context, "/worksheets/since", sendDataObject, downloadDataCallback);
    }

    public void getWorkSheetFinishedList(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/finished", sendDataObject, downloadDataCallback);
    }

    public void getLatestFinishedWSUserWithAD(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/latestfinished", sendDataObject, downloadDataCallback);
    }

    public void copyWorkSheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Copy, move and delete go through post rather than SendDataDelete, so, unlike removeProp
        // and actionGroupRemoveActions, they hand their callback to the sender.
        post(context, "/worksheets/copy", sendDataObject, downloadDataCallback);
    }

    public void moveWorkSheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/move", sendDataObject, downloadDataCallback);
    }

    public void deleteWorkSheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/delete", sendDataObject, downloadDataCallback);
    }

    public void signWorkSheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/sign", sendDataObject, downloadDataCallback);
    }

    public void updateWorkSheetEngVal(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/engval", sendDataObject, downloadDataCallback);
    }

    public void mergeWorkSheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/merge", sendDataObject, downloadDataCallback);
    }

    public void updateSyncWorkSheetTarget(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/synctarget", sendDataObject, downloadDataCallback);
    }

    public void updateTags(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/tags", sendDataObject, downloadDataCallback);
    }

    public void addNewTags(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/tags/add", sendDataObject, downloadDataCallback);
    }

    public void updateActionGroupsInWS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Group content and group order use different routes, so changing both takes two requests.
        post(context, "/worksheets/actiongroups", sendDataObject, downloadDataCallback);
    }

    public void setActionGroupsDisplayIndexInWS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/actiongroups/order", sendDataObject, downloadDataCallback);
    }

    public void getMyWorkSheetTemplate(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // The template search is a POST with its input in the body, not in a query string, and it
        // does not cancel earlier searches the way searchKey does.
        post(context, "/worksheets/templates/search", sendDataObject, downloadDataCallback);
    }

    public void copyWorkSheetTemplate(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/templates/copy", sendDataObject, downloadDataCallback);
    }

    public void addWSTU(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/likes", sendDataObject, downloadDataCallback);
    }

    public void getWSTUWithUserData(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/worksheets/likes/users", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- action groups

    public void actionGroupCreateActions(Context context, ActionGroupCreateActions actionGroupCreateActions, DownloadDataCallback downloadDataCallback) {
        // The two action group writes send their own model types as the body rather than a
        // SendDataObject.
        post(context, "/actiongroups", actionGroupCreateActions, downloadDataCallback);
    }

    public void actionGroupUpdateAction(Context context, ActionGroupUpdateAction actionGroupUpdateAction, DownloadDataCallback downloadDataCallback) {
        post(context, "/actiongroups/update", actionGroupUpdateAction, downloadDataCallback);
    }

    /**
     * Fire-and-forget DELETE; the callback is never called.
     */
    public void actionGroupRemoveActions(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Needs three ids: actionGroupId goes in the path, then workSheetId and ownerId follow the
        // token as query keys, in that order.
        new SendDataDelete(context, api(context, "/actiongroups/" + sendDataObject.actionGroupId)
                + "&workSheetId=" + sendDataObject.workSheetId + "&ownerId=" + sendDataObject.ownerId);
    }

    public void tagActionGroups(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/actiongroups/tag", sendDataObject, downloadDataCallback);
    }

    public void getActionHistoryList(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // The list and the total use separate routes, so a screen that needs both makes two
        // requests with independent replies.
        post(context, "/actiongroups/history", sendDataObject, downloadDataCallback);
    }

    public void getActionHistoryTotal(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/actiongroups/history/total", sendDataObject, downloadDataCallback);
    }

    public void getMyAGHistoryListOfNornetroId(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/actiongroups/history/action", sendDataObject, downloadDataCallback);
    }

    public void getMyAGSummaryOfNornetroId(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // History and summary for one action id are likewise two separate POST routes.
        post(context, "/actiongroups/summary", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- action catalogue

    /**
     * The callback gets the whole reply as a String; its response.actionMenu is the action menu.
     */
    public void getSystemKV(Context context, DownloadDataCallback downloadDataCallback) {
        // A read with no body and no parameters beyond the token.
        new SendDataFromMenu(context, api(context, "/systemkv"), downloadDataCallback);
    }

    /**
     * A new search cancels the previous one.
     */
    public void searchKey(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Follows the same getInstance().setContent path as findBuddy, with the actions route in
        // place of the users route.
        new SendKeyWord().getInstance().setContent(context, api(context, "/actions/search"), sendDataObject, downloadDataCallback);
    }

    public void getNornetroActionData(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/actions/detail", sendDataObject, downloadDataCallback);
    }

    public void addNornetroIdAsFavorite(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/actions/favorites/add", sendDataObject, downloadDataCallback);
    }

    public void removeNornetroIdAsFavorite(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/actions/favorites/remove", sendDataObject, downloadDataCallback);
    }

    public void queryByQrCode(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Unlike machineRegister, the scanned text goes in the body rather than the URL, and it is
        // not passed through Uri.encode.
        post(context, "/qrcodes/query", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- comments

    public void addNewCommentToWS(Context context, AddNewCommentData addNewCommentData, DownloadDataCallback downloadDataCallback) {
        // Comment writes go through post with AddNewCommentData; reads for the same target use
        // SendData with the id in the path.
        post(context, "/comments/worksheet", addNewCommentData, downloadDataCallback);
    }

    public void getCommentsInWS(Context context, String workSheetId, DownloadDataCallback downloadDataCallback) {
        new SendData(context, api(context, "/comments/worksheet/" + workSheetId), downloadDataCallback);
    }

    public void addNewCommentToUser(Context context, AddNewCommentData addNewCommentData, DownloadDataCallback downloadDataCallback) {
        post(context, "/comments/user", addNewCommentData, downloadDataCallback);
    }

    public void getCommentsInUser(Context context, String ownerId, String myUserId, DownloadDataCallback downloadDataCallback) {
        // ownerId goes in the path and myUserId is a query key after the token, the same shape as
        // getUserStat.
        new SendData(context, api(context, "/comments/user/" + ownerId) + "&myUserId=" + myUserId, downloadDataCallback);
    }

    public void hideComment(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/comments/hide", sendDataObject, downloadDataCallback);
    }

    public void updateComment2(Context context, UpdateCommentData updateCommentData, DownloadDataCallback downloadDataCallback) {
        // Sends its own UpdateCommentData body instead of a SendDataObject.
        post(context, "/comments/update", updateCommentData, downloadDataCallback);
    }

    // ---------------------------------------------------------------- relations

    public void requestAsBuddy(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // The three request kinds differ only in route, so the relation kind is set by which
        // method the caller picks.
        post(context, "/relations/request/buddy", sendDataObject, downloadDataCallback);
    }

    public void requestAsCoach(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/relations/request/coach", sendDataObject, downloadDataCallback);
    }

    public void requestAsStudent(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/relations/request/student", sendDataObject, downloadDataCallback);
    }

    public void confirmMyRelation(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // No id is put in the path for confirm or remove; all input travels in sendDataObject.
        post(context, "/relations/confirm", sendDataObject, downloadDataCallback);
    }

    public void removeMyRelation(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/relations/remove", sendDataObject, downloadDataCallback);
    }

    public void getMyBuddy(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/relations/mine", sendDataObject, downloadDataCallback);
    }

    /**
     * Asks whether userId is a student of the signed-in user.
     */
    public void isUserMyStudent(Context context, String userId, DownloadDataCallback downloadDataCallback) {
        // Only userId is added, as a query key after the token; apart from the token, nothing in
        // the URL names the user who is asking.
        new SendData(context, api(context, "/relations/isstudent") + "&userId=" + userId, downloadDataCallback);
    }

    public void addBuddyToFavorite(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Favorite add and favorite remove are two routes rather than one toggle, so the caller
        // picks the direction.
        post(context, "/relations/favorites/add", sendDataObject, downloadDataCallback);
    }

    public void removeBuddyFromFavorite(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/relations/favorites/remove", sendDataObject, downloadDataCallback);
    }

    public void coachCreateVUser(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // The virtual student calls, from here through cancelMergeByRUser, all use post with
        // sendDataObject, and cancelling a merge has one route per side.
        post(context, "/vstudents", sendDataObject, downloadDataCallback);
    }

    public void removeVStudent(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/vstudents/remove", sendDataObject, downloadDataCallback);
    }

    public void requestMergeVS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/vstudents/merge", sendDataObject, downloadDataCallback);
    }

    public void acceptMerge(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/vstudents/merge/accept", sendDataObject, downloadDataCallback);
    }

    public void cancelMergeByCoach(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/vstudents/merge/cancel/coach", sendDataObject, downloadDataCallback);
    }

    public void cancelMergeByRUser(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/vstudents/merge/cancel/user", sendDataObject, downloadDataCallback);
    }

    public void recommandCoachToStudent(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // recommandCoachToStudent and its confirm share the "/recommends" prefix, and both use
        // post.
        post(context, "/recommends", sendDataObject, downloadDataCallback);
    }

    public void confirmCoachToStudentRecommand(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/recommends/confirm", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- notices

    public void checkNotifiaction2(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // checkNotifiaction2 is a POST with a body, while the four list reads below are
        // query-string reads through SendData.
        post(context, "/notifications/check", sendDataObject, downloadDataCallback);
    }

    /**
     * Invites and requests to the signed-in user.
     */
    public void getMyNotification(Context context, int skip, int limit, DownloadDataCallback downloadDataCallback) {
        // skip and limit are appended in decimal as given, with no check. A skip of 20 and a limit
        // of 10 add "&skip=20&limit=10" after the token.
        new SendData(context, api(context, "/notifications/invite") + "&skip=" + skip + "&limit=" + limit, downloadDataCallback);
    }

    public void getCommentNotification(Context context, int skip, int limit, DownloadDataCallback downloadDataCallback) {
        // Uses the same paging keys as getMyNotification; the four lists differ only in route.
        new SendData(context, api(context, "/notifications/comment") + "&skip=" + skip + "&limit=" + limit, downloadDataCallback);
    }

    public void getWsdoneNotification(Context context, int skip, int limit, DownloadDataCallback downloadDataCallback) {
        new SendData(context, api(context, "/notifications/wsdone") + "&skip=" + skip + "&limit=" + limit, downloadDataCallback);
    }

    public void getSystemNotification(Context context, int skip, int limit, DownloadDataCallback downloadDataCallback) {
        new SendData(context, api(context, "/notifications/system") + "&skip=" + skip + "&limit=" + limit, downloadDataCallback);
    }

    // ---------------------------------------------------------------- news wall and rank

    public void getWalls(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // Both reads here are POSTs that carry their input in sendDataObject.
        post(context, "/walls", sendDataObject, downloadDataCallback);
    }

    public void getRankUserWeeklyWorkData(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/ranks/weekly", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- purchases

    public void addPurchase(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        // addPurchase and addSubscription post to separate routes, and the order list is also read
        // by POST.
        post(context, "/purchases", sendDataObject, downloadDataCallback);
    }

    public void addSubscription(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/subscriptions", sendDataObject, downloadDataCallback);
    }

    public void getMyPurchaseOrders(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        post(context, "/purchases/orders", sendDataObject, downloadDataCallback);
    }

    // ---------------------------------------------------------------- U-Gym machine

    /**
     * Remembers the machine for workoutForceClose and workoutOutputLimitTime. The id is the
     * scanned text, so it is encoded for the URL.
     */
    public void machineRegister(Context context, String ugymId, DownloadDataCallback downloadDataCallback) {
        // A null id becomes the empty string, so a later close call goes to "/machines//close".
        // Uri.encode turns a space into %20 and a slash into %2F, so "A 1" is sent as "A%201" and
        // an id cannot add path segments.
        ugymMachineId = ugymId == null ? "" : Uri.encode(ugymId);
        // The encoded value is both stored and sent, so the register call and the later machine
        // calls use the same string.
        new SendDataByUGym(context, ugymApi(context, "/machines/register") + "?machineId=" + ugymMachineId, downloadDataCallback);
    }

    public void workoutForceClose(Context context, DownloadDataCallback downloadDataCallback) {
        // Reads the id stored by the last machineRegister on this instance. If none has run, the
        // field is null and the path holds the text "null".
        new SendDataByUGym(context, ugymApi(context, "/machines/" + ugymMachineId + "/close"), downloadDataCallback);
    }

    /**
     * The sets of the registered machine since time, given as epoch seconds or as
     * "yyyy-MM-dd HH:mm:ss".
     */
    public void workoutOutputLimitTime(Context context, String time, DownloadDataCallback downloadDataCallback) {
        // Uri.encode turns the space and colons of the text form into %20 and %3A, so "12:30:00"
        // is sent as "12%3A30%3A00". Epoch seconds are all digits and pass unchanged.
        new SendDataByUGymGetData(context, ugymApi(context, "/machines/" + ugymMachineId + "/sets") + "?since=" + Uri.encode(time), downloadDataCallback);
    }
}
