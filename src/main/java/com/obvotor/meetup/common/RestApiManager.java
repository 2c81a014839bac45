/*
 * Wraps the app's server calls as blocking static methods. Each builds a request URL from
 * Constant.REST_API_URL, most of them adding the access token of Profile.getUser(), then submits a
 * RestApiClient-style Callable to the shared executor and waits on Future.get() for the response
 * body. The body becomes a model object through the shared Gson instance, through fastjson's JSON,
 * or through org.json's JSONObject when a single flag is read. Many methods treat a body equal to
 * "[]" as no data, and most catch every exception and return null, false or 0 instead. Because
 * every method waits on its own future, the caller's thread is held for the whole round trip; the
 * pool only lets several such callers run at once.
 */
package com.obvotor.meetup.common;

import android.os.StrictMode;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obvotor.meetup.model.AD;
import com.obvotor.meetup.model.AnnouncementResponse;
import com.obvotor.meetup.model.BillLogin;
import com.obvotor.meetup.model.BindMobileResponse;
import com.obvotor.meetup.model.BindingIDS;
import com.obvotor.meetup.model.BlogComment;
import com.obvotor.meetup.model.BlogReviewModel;
import com.obvotor.meetup.model.CategoryListResponse;
import com.obvotor.meetup.model.CollectEventTag;
import com.obvotor.meetup.model.Collection;
import com.obvotor.meetup.model.CollectionBasic;
import com.obvotor.meetup.model.Collections;
import com.obvotor.meetup.model.Comment;
import com.obvotor.meetup.model.CommentRequestModel;
import com.obvotor.meetup.model.CreateEventInfo;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.DeleteInboxREST;
import com.obvotor.meetup.model.EventDetail;
import com.obvotor.meetup.model.EventReviewModel;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.model.FindEvent;
import com.obvotor.meetup.model.GetAttendeesResponse;
import com.obvotor.meetup.model.GetBlogCommentResponse;
import com.obvotor.meetup.model.GetCommentsResponse;
import com.obvotor.meetup.model.GetContactsResponse;
import com.obvotor.meetup.model.GetEventPhotosResponse;
import com.obvotor.meetup.model.GetEventsNotificationResponse;
import com.obvotor.meetup.model.GetEventsResponse;
import com.obvotor.meetup.model.GetInboxResponse;
import com.obvotor.meetup.model.GetInviteCommentResponse;
import com.obvotor.meetup.model.GetInviteDetailResponse;
import com.obvotor.meetup.model.GetInvitsResponse;
import com.obvotor.meetup.model.GetNotificationResponse;
import com.obvotor.meetup.model.GetPhotoCommentsResponse;
import com.obvotor.meetup.model.GetProcessingEventResponse;
import com.obvotor.meetup.model.GetUserEventsResponse;
import com.obvotor.meetup.model.HotSearch;
import com.obvotor.meetup.model.InviteComment;
import com.obvotor.meetup.model.InviteFriendRequestModel;
import com.obvotor.meetup.model.InviteTag;
import com.obvotor.meetup.model.InvitesResponseModel;
import com.obvotor.meetup.model.LevelAuth;
import com.obvotor.meetup.model.Order;
import com.obvotor.meetup.model.OrderNoSeatRequest;
import com.obvotor.meetup.model.OrderSubmitResponse;
import com.obvotor.meetup.model.PhotoComment;
import com.obvotor.meetup.model.PointLevel;
import com.obvotor.meetup.model.PointStatus;
import com.obvotor.meetup.model.PostCommentDetail;
import com.obvotor.meetup.model.QuickShareModel;
import com.obvotor.meetup.model.RegCodeRequest;
import com.obvotor.meetup.model.ReportRequest;
import com.obvotor.meetup.model.ResourceReview;
import com.obvotor.meetup.model.RestBlogComment;
import com.obvotor.meetup.model.RestDeletePhotos;
import com.obvotor.meetup.model.RestInviteComment;
import com.obvotor.meetup.model.RestSendInbox;
import com.obvotor.meetup.model.ReviewInviteResponse;
import com.obvotor.meetup.model.SearchContactResponse;
import com.obvotor.meetup.model.Share;
import com.obvotor.meetup.model.SimpleResponse;
import com.obvotor.meetup.model.SjtuRegInfo;
import com.obvotor.meetup.model.Tag;
import com.obvotor.meetup.model.Trade;
import com.obvotor.meetup.model.UpdateHobbyRequest;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserEvent;
import com.obvotor.meetup.model.UserEventDetail;
import com.obvotor.meetup.model.UserInviteRequest;
import com.obvotor.meetup.model.UserPointDetail;
import com.obvotor.meetup.model.UserPointResponse;
import com.obvotor.meetup.model.UserProfile;
import com.obvotor.meetup.order.EventOrder;
import com.obvotor.meetup.util.CryptoUtil;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class RestApiManager {
    /**
     * One pool shared by every request method below. It is created once in the static block and is
     * not shut down anywhere in this class, so all calls in the process queue on the same six core
     * threads.
     */
    private static ExecutorService executor;
    /**
     * Shared Gson whose Date fields are written and read with the pattern yyyy-MM-dd HH:mm:ss.
     * Gson instances can be used from several threads, so one instance serves all callers. Methods
     * that parse with fastjson or org.json don't use this pattern.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    static {
        // Runs once, when the class is first initialized. It relaxes StrictMode only for the
        // thread that triggers that initialization; other threads keep whatever thread policy they
        // already had.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Only submit() is used on this scheduled pool, which runs each task at once with no
        // delay. In practice it therefore acts as a fixed pool of six core threads.
        executor = Executors.newScheduledThreadPool(6);
    }

    /**
     * Answers a friend request from fromId. The boolean becomes review_result 1 for accepted and 0
     * otherwise, e.g. accepted=false sends review_result=0. The response is only logged and every
     * exception is swallowed, so the caller gets no outcome back.
     */
    public static void reviewFriendRequest(int fromId, boolean accepted) {
        String requestURL;
        int intResult = 0;
        try {
            if (accepted) {
                intResult = 1;
            }
            requestURL = String.format("%s/index.php?r=v1/contact/review&access_token=%s&from_id=%s&review_result=%s", Constant.REST_API_URL, Profile.getUser().getToken(), fromId, intResult);
            Log.i("url", requestURL);
            // get() blocks this caller until a pool thread finishes the request. An exception
            // thrown inside the task surfaces here as an ExecutionException and lands in the catch
            // below.
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            String response = result.get().toString();
            // An empty JSON array body means there is nothing to report, so the method returns
            // before logging.
            if (response.equals("[]"))
                return;
            Log.v("RestApiManager", "Review friend request, response is : " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether username is already registered and returns the parsed User. Returns null when
     * the body is "[]" or when the request or the Gson parse throws. The username is placed into
     * the query string as given, with no URL encoding.
     */
    public static User checkWhetherUserNameExits(String username) {
        String requestURL;
        String response;
        User user = null;
        try {
            requestURL = String.format("%s/index.php?r=v1/user/exist&username=%s", Constant.REST_API_URL, username);
            Log.i("url", requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return user;
            Log.v("RestApiManager", "Check user exist, response is : " + response);
            user = gson.fromJson(response, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Posts the request, serialized by the shared Gson, as a JSON body and returns the success
     * flag of the parsed SimpleResponse. When the body can't be parsed or parses to nothing, the
     * exception ends in the catch and the method returns false.
     */
    public static boolean updateHobby(UpdateHobbyRequest request) {
        String requestURL;
        String response;
        SimpleResponse simpleResponse;
        try {
            requestURL = String.format("%s/v1/user/updateHobby", Constant.REST_API_URL);
            String requestBody = gson.toJson(request);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "Update hobby, response is : " + response);
            Log.v("RestApiManager", "Update hobby, body is : " + requestBody);
            simpleResponse = gson.fromJson(response,SimpleResponse.class);
            return simpleResponse.isSuccess();
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the password on the passed-in User with its MD5 hash before sending. The caller's
     * object is therefore changed, and registering the same object twice would hash an already
     * hashed value. Returns the server's User, or null when the Type check rejects the body or
     * anything throws.
     */
    public static User register(User user) {
        String requestURL;
        String response;
        User registerUser = null;
        try {
            requestURL = String.format("%s/v1/user/register", Constant.REST_API_URL);
            user.setPassword(CryptoUtil.getMD5(user.getPassword()));
            Future<String> result = executor.submit(new RestApiClientForUserRegister(requestURL, user));
            response = result.get().toString();
            Log.v("RestApiManager", "User register, response is : " + response);
            // The Type helper screens the raw body with the shared Gson before the real parse.
            // When it rejects the body, null is returned and fromJson is never called.
            if(!new Type<User>().isValid(gson, response, User.class))
                return null;
            registerUser = gson.fromJson(response, User.class);
        } catch (Exception  e) {
            e.printStackTrace();
        }
       return registerUser;
    }

    /**
     * Fetches one page of notifications for the current user. page and limit go through %s, so
     * page 2 and limit 20 become page=2&limit=20. Returns null for a "[]" body or on any failure.
     */
    public static GetNotificationResponse getNotifications(int page, int limit) {
        String requestURL;
        String response;
        GetNotificationResponse notifications = null;
        try {
            requestURL = String.format("%s/v1/notification/getNotifications&access_token=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return notifications;
            Log.v("RestApiManager", "Get user notifications, response is : " + response);
            notifications = gson.fromJson(response, GetNotificationResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Unlike most methods here, exceptions from the request and from parsing reach the caller. The
     * password is hashed with MD5 before it enters the query string, so the plain password never
     * appears in the URL.
     */
    public static User login(String username , String pwd) throws Exception {
        pwd = CryptoUtil.getMD5(pwd);
        String URL = String.format("%sv1/user/login&username=%s&pass=%s", Constant.REST_API_URL, username, pwd);
        // the password hash is left out of the log
        Log.i("url", String.format("%sv1/user/login&username=%s", Constant.REST_API_URL, username));
        Future<String> result = executor.submit(new RestApiClient(URL));
        String response = result.get().toString();
        // A "[]" body counts as a failed login and yields null.
        if(response.equals("[]"))
            return null;
        Log.v("RestApiManager", "User login, response is : " + response);
        User user = JSON.parseObject(response, User.class);
        // getSuccess() returns a Boolean. A body without a success field leaves it null, and
        // unboxing then throws a NullPointerException that reaches the caller instead of producing
        // null.
        return !user.getSuccess().booleanValue() ? null : user;
    }

    /**
     * Returns the promotion events parsed with Gson, or null on any exception. There is no "[]"
     * check, so a "[]" body goes straight to fromJson, which throws on the array and also ends in
     * null.
     */
    public static GetEventsNotificationResponse getRecomEvent() {
        try{
            String URL = String.format("%s/v1/event/getPromotionEvents&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            return gson.fromJson(response,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the success field with fastjson. getBoolean returns a Boolean; when the field is
     * absent, the null fails on unboxing, which lands in the catch and yields false.
     */
    public static boolean follow(String uid) {
        try{
            String URL = String.format("%s/v1/user/follow?access_token=%s&uid=%s", Constant.REST_API_URL, Profile.getUser().getToken(),uid);
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            Log.e("RestApiManager", response);
            return JSON.parseObject(response).getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors follow on the unfollow endpoint. It also logs the parsed flag at error level before
     * returning it, and an absent success field ends in false the same way.
     */
    public static boolean unfollow(String uid) {
        try{
            String URL = String.format("%s/v1/user/unfollow?access_token=%s&uid=%s", Constant.REST_API_URL, Profile.getUser().getToken(),uid);
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            Log.e("RestApiManager", response);
            boolean success = JSON.parseObject(response).getBoolean("success");
            Log.e("RestApiManager", "" + success);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Defaults to the first page, index 0, with five items.
     */
    public static FindEvent getFindSplendid() {
        return getFindSplendid(0, 5);
    }

    /**
     * page and limit are concatenated into the format string before String.format runs, so only
     * REST_API_URL and the token pass through %s. For example, page 1 and limit 5 put
     * page=1&limit=5 into the pattern itself. Parsing uses fastjson into FindEvent.
     */
    public static FindEvent getFindSplendid(int page, int limit) {
        try{
            String URL = String.format("%s/v1/twitter/getTwitter?page=" + page + "&limit=" + limit + "&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            return JSON.parseObject(response,FindEvent.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the fixed Constant.TAG_URL without any token and parses the body as a JSON array of
     * Tag. Returns null when the request or the parse throws.
     */
    public static List<Tag> getTagList() {
        try {
            String URL = Constant.TAG_URL;
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            return JSON.parseArray(response, Tag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same getTags endpoint as getSystemTag but with a type filter. type is inserted without URL
     * encoding, and the result is a fastjson list of EventTag, or null on failure.
     */
    public static List<EventTag> getTagListByType(String type) {
        try {
            String URL = String.format("%s/v1/tag/getTags?type=%s&access_token=%s", Constant.REST_API_URL, type, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            return JSON.parseArray(response, EventTag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Attaches a tag name to the object with the given id and type, all sent as query parameters
     * with no access token. org.json's getBoolean throws when success is missing, and the catch
     * turns that into false.
     */
    public static boolean addTag(String name, int id, String type) {
        String response = "";
        try {
            String URL = String.format("%s/v1/tag/addTag?name=%s&object_id=%s&type=%s", Constant.REST_API_URL, name,id , type);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            return new JSONObject(response).getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<EventTag> getSystemTag() {
        try {
            // Every argument goes through %s, so Locale.CHINA changes nothing in the output here.
            // The URL equals what the default-locale calls would build.
            String URL = String.format(Locale.CHINA, "%s/v1/tag/getTags?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            return JSON.parseArray(result.get().toString(), EventTag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests tags of type collection without an access token and parses them into
     * CollectEventTag. Returns null on failure.
     */
    public static List<CollectEventTag> getCollectTag(){
        try {
            String URL = String.format("%s/v1/tag/getTags?type=collection", Constant.REST_API_URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            return JSON.parseArray(result.get().toString(), CollectEventTag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the invite tags from a fastjson array parse. When the request or parse throws, it
     * returns the untouched tags variable, which is null.
     */
    public static List<InviteTag> getInviteTag() {
        List<InviteTag> tags = null;
        try {
            String URL = String.format("%s/v1/tag/getTags?type=invite", Constant.REST_API_URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            String response = result.get().toString();
            Log.d("zgh", response);
            return JSON.parseArray(response, InviteTag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }


    /**
     * The active and finished invite lists differ only in status, active here and finish in
     * getEndInvite. action is sent with an empty value, and the body is parsed into the same
     * response type as the promotion events.
     */
    public static GetEventsNotificationResponse getActiveInvite() {
        GetEventsNotificationResponse response = null;
        try {
            String URL = String.format("%s/v1/invite/getUserInviteExt&access_token=%s&action=&status=active", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String body = result.get().toString();
            response = gson.fromJson(body,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Finished counterpart of getActiveInvite. Returns null when the request or the Gson parse
     * throws.
     */
    public static GetEventsNotificationResponse getEndInvite() {
        GetEventsNotificationResponse response = null;
        try {
            String URL = String.format("%s/v1/invite/getUserInviteExt&access_token=%s&action=&status=finish", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String body = result.get().toString();
            response = gson.fromJson(body,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * %d requires int arguments for tagId, page and limit. The fixed Locale.CHINA keeps the digits
     * the same whatever the device locale is, e.g. tagId 7, page 0, limit 10 give
     * tagId=7&page=0&limit=10.
     */
    public static GetEventsNotificationResponse getTagEvents(int tagId, int page, int limit) {
        GetEventsNotificationResponse response = null;
        try {
            String URL = String.format(Locale.CHINA, "%s/v1/event/getTagEvents?access_token=%s&tagId=%d&page=%d&limit=%d", Constant.REST_API_URL, Profile.getUser().getToken(), tagId, page, limit);
            Future<String> result = executor.submit(new RestApiClient(URL));
            String body = result.get().toString();
            response = gson.fromJson(body,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Parses the favourites as a bare JSON array of UserEventDetail. getEventFavourites calls the
     * same endpoint but formats page and limit with %s.
     */
    public static List<UserEventDetail> getFavoriteEvents(int page, int limit) {
        try {
            String URL = String.format(Locale.CHINA, "%s/v1/event/getFavourite?access_token=%s&page=%d&limit=%d", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit);
            Future<String> result = executor.submit(new RestApiClient(URL));
            return JSON.parseArray(result.get().toString(), UserEventDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the current user's point status parsed with fastjson, or null if the request or
     * parse throws.
     */
    public static PointStatus getPointStatus() {
        try {
            String URL = String.format("%s/v1/point/getStatus?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            return JSON.parseObject(result.get().toString(), PointStatus.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The server wraps the history in a UserPointResponse. A null parse result gives null instead
     * of a NullPointerException; the inner braces only scope the future and the parsed response.
     */
    public static List<UserPointDetail> getPointHistoryList(int page, int limit) {
        try {
            String URL = String.format(Locale.CHINA, "%s/v1/point/getHistory?access_token=%s&page=%d&limit=%d", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit);
            {
                Future<String> result = executor.submit(new RestApiClient(URL));
                UserPointResponse response =  JSON.parseObject(result.get().toString(), UserPointResponse.class);
                return response != null ? response.getHistory() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetched without an access token and parsed as a fastjson array of LevelAuth. Returns null on
     * failure.
     */
    public static List<LevelAuth> getLevelAuthList() {
        try {
            String URL = String.format("%s/v1/point/getLevelAuth", Constant.REST_API_URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            return JSON.parseArray(result.get().toString(), LevelAuth.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also fetched without a token; returns the parsed list of PointLevel, or null when the
     * request or parse throws.
     */
    public static List<PointLevel> getPointLevels() {
        try {
            String URL = String.format("%s/v1/point/getLevels", Constant.REST_API_URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            return JSON.parseArray(result.get().toString(), PointLevel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends type=0 with status active. getEndEvent sends the same query with status finish, and
     * both return null on any failure.
     */
    public static GetEventsNotificationResponse getActiveEvent() {
        GetEventsNotificationResponse response = null;
        try {
            String URL = String.format("%s/v1/event/getPersonalEventsExt&access_token=%s&type=0&status=active", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String body = result.get().toString();
            response = gson.fromJson(body,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Finished counterpart of getActiveEvent, parsed with the shared Gson.
     */
    public static GetEventsNotificationResponse getEndEvent() {
        GetEventsNotificationResponse response = null;
        try {
            String URL = String.format("%s/v1/event/getPersonalEventsExt&access_token=%s&type=0&status=finish", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            String body = result.get().toString();
            response = gson.fromJson(body,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The literal 2 is concatenated onto the format string, so the request always carries type=2
     * whatever page and limit are. A "[]" body or any failure gives null.
     */
    public static GetEventsNotificationResponse getPersonalEvents(int page, int limit) {
        String  requestURL;
        String response;
        GetEventsNotificationResponse events = null;
        try {
            requestURL = String.format("%s/v1/event/getPersonalEvents&access_token=%s&page=%s&limit=%s&type=" + 2, Constant.REST_API_URL, Profile.getUser().getToken(), page, limit);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if(response.equals("[]"))
                return events;
            Log.v("RestApiManager", "Get events notifications, response is : " + response);
            events = gson.fromJson(response,GetEventsNotificationResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Reads the cached event list without an access token. Returns null for a "[]" body or on
     * failure.
     */
    public static GetEventsResponse getEvent(int page, int limit) {

        String url;
        String response;
        GetEventsResponse events = null;
        try {
            url = String.format("%s/v1/cache/getEvents&page=%s&limit=%s", Constant.REST_API_URL, page, limit);
            Future<String> result = executor.submit(new RestApiClient(url));
            response = result.get().toString();
            if(response.equals("[]"))
                return events;
            Log.v("RestApiManager", "Get events, response is : " + response);
            events =gson.fromJson(response, GetEventsResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return events;
    }
    /**
     * Posts the tag as the JSON body {"tag": ...}, while paging and the token stay in the URL.
     * org.json handles the escaping of quotes in the tag.
     */
    public static GetEventsResponse getTagEvent(String tag, int page, int limit) {

        String url;
        String response;
        GetEventsResponse events = null;
        try {
            url = String.format("%s/v1/cache/getEvents&page=%s&limit=%s&access_token=%s", Constant.REST_API_URL, page, limit, Profile.getUser().getToken());
            JSONObject requestBoday = new JSONObject();
            requestBoday.put("tag", tag);
            String body = requestBoday.toString();
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            response = result.get().toString();
            if(response.equals("[]"))
                return events;
            Log.v("RestApiManager", "Get events, response is : " + response);
            events =gson.fromJson(response, GetEventsResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return events;
    }
    /**
     * The search key travels in a JSON body built with org.json, and paging and the token go in
     * the URL. A "[]" body means no matches and yields null.
     */
    public static GetEventsResponse getSearchEvent(String key, int page, int limit) {

        String url;
        String response;
        GetEventsResponse events = null;
        try {
            url = String.format("%s/v1/search/searchEvents&page=%s&limit=%s&access_token=%s", Constant.REST_API_URL, page, limit, Profile.getUser().getToken());
            String keyParam = "key=" + key;
            JSONObject requestBoday = new JSONObject();
            requestBoday.put("key", key);
            String body = requestBoday.toString();
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            response = result.get().toString();
            if(response.equals("[]"))
                return events;
            Log.v("RestApiManager", "Get events, response is : " + response);
            events =gson.fromJson(response, GetEventsResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Fetches one page of userId's event history. Returns null for a "[]" body or when the request
     * or parse throws; the return inside the catch gives the same null.
     */
    public static GetUserEventsResponse getUserEvent(int userId, int page, int limit){
        String requestUrl;
        String response;
        GetUserEventsResponse eventsResponse = null;
        try {
            requestUrl = String.format("%s/v1/event/getEventHistory&access_token=%s&user_id=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), userId, page, limit);
            Log.v("RestApiManager", "Get user events, request url is : " + requestUrl);
            Future<String> result = executor.submit(new RestApiClient(requestUrl));
            response = result.get().toString();
            if (response.equals("[]")){
               return  eventsResponse;
            }
            Log.v("RestApiManager", "Get user events, response is : " + response);
            eventsResponse = gson.fromJson(response, GetUserEventsResponse.class);
        } catch (Exception e){
            e.printStackTrace();
            return  eventsResponse;
        }
        return eventsResponse;
    }

    /**
     * Same history endpoint as getUserEvent with commonOnly=1 added to the query. Returns null for
     * "[]" or on failure.
     */
    public static GetUserEventsResponse getCommonEvent(int userId, int page, int limit){
        String requestUrl;
        String response;
        GetUserEventsResponse events = null;
        try {
            requestUrl = String.format("%s/v1/event/getEventHistory&access_token=%s&user_id=%s&page=%s&limit=%s&commonOnly=1", Constant.REST_API_URL, Profile.getUser().getToken(), userId, page, limit);
            Future<String> result = executor.submit(new RestApiClient(requestUrl));
            response = result.get().toString();
            if (response.equals("[]"))
                return  events;
            Log.v("RestApiManager", "Get events, response is : " + response);
            events = gson.fromJson(response, GetUserEventsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Uses the index.php?r= route form instead of the path form most endpoints here use, and sends
     * no token. Returns null for "[]" or on failure.
     */
    public static CategoryListResponse getCategory() {
        String URL;
        String response;
        CategoryListResponse listResponse = null;
        try {
            URL = String.format("%s/index.php?r=v1/category/list", Constant.REST_API_URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if (response.equals("[]"))
                return listResponse;
            Log.v("RestApiManager", "Get category, response is : " + response);
            listResponse = gson.fromJson(response,CategoryListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResponse;
    }

    /**
     * Returns the raw event-detail body for the caller to parse, or null if the request throws.
     * getEventDetailAsObject sends the identical request and parses the body itself.
     */
    public static String getEventDetail(int eventId){
        String URL;String response = null;
        try{
            URL = String.format("%s/v1/event/getEventDetail&id=%s&access_token=%s", Constant.REST_API_URL, eventId, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            Log.v("getEventDetail",response);
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same request as getEventDetail, but the body is screened by the Type check and parsed into
     * EventDetail. Returns null when the check fails or anything throws.
     */
    public static EventDetail getEventDetailAsObject(int eventId){
        String URL;
        String response = null;
        EventDetail eventDetail = null;
        try{
            URL = String.format("%s/v1/event/getEventDetail&id=%s&access_token=%s", Constant.REST_API_URL, eventId, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if(!new Type<EventDetail>().isValid(gson, response, EventDetail.class))
                return null;
            eventDetail = gson.fromJson(response, EventDetail.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return eventDetail;
    }

    /**
     * Posts the UserEvent as Gson JSON, with no access token in the URL. Returns the updated
     * UserEventDetail, or null when the Type check rejects the body or anything throws.
     */
    public static UserEventDetail updateUserEvent(UserEvent userEvent) {
        String requestURL;
        String response;
        UserEventDetail userEventDetail = null;
        try {
            requestURL = String.format("%s/v1/event/updateUserEvent", Constant.REST_API_URL);
            String requestBody = gson.toJson(userEvent);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "Update user event , response is : " + response);
            Log.v("RestApiManager", "Update user event, body is : " + requestBody);
            if(!new Type<UserEventDetail>().isValid(gson, response, UserEventDetail.class))
                return null;
            userEventDetail = gson.fromJson(response, UserEventDetail.class);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return userEventDetail;
    }

    /**
     * Same favourites endpoint as getFavoriteEvents, with page and limit formatted through %s.
     * Returns the fastjson list or null on failure.
     */
    public static List<UserEventDetail> getEventFavourites(int page, int limit) {
        String requestURL;
        String response;
        List<UserEventDetail> userEventDetails = null;
        try {
            requestURL = String.format("%s/v1/event/getFavourite?access_token=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            userEventDetails = JSON.parseArray(response, UserEventDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userEventDetails;
    }

    /**
     * Wraps searchKey as {"criteria": searchKey} with org.json, which escapes quotes in the key,
     * and posts it with paging in the URL. Returns null for "[]" or on failure.
     */
    public static SearchContactResponse searchContacts(int page, int limit, String searchKey) {
        String requestURL;
        String requestBody;
        String response;
        SearchContactResponse searchContactResponse = null;
        try {
            requestURL = String.format("%s/v1/contact/search&access_token=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit);
            JSONObject criteria = new JSONObject();
            criteria.put("criteria", searchKey);
            requestBody = criteria.toString();
            Log.v("RestApiManager", "search user contacts, request is : " + requestBody);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            if (response.equals("[]"))
                return searchContactResponse;
            Log.v("RestApiManager", "search user contacts, response is : " + response);
            searchContactResponse = gson.fromJson(response,SearchContactResponse.class);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return searchContactResponse;
    }

    /**
     * Fetches the current user's contact list. Returns null for a "[]" body or when the request or
     * parse throws.
     */
    public static GetContactsResponse getContacts(){
        String url;
        String response;
        GetContactsResponse contacts = null;
        try {
            url = String.format("%s/v1/contact/list&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            response = result.get().toString();
            if(response.equals("[]"))
                return contacts;
            Log.v("RestApiManager", "Get user contacts, response is : " + response);
            contacts =gson.fromJson(response, GetContactsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * The Gson JSON built here serves only the log line. The event info object itself goes to
     * RestApiClientForCreateEvent, and the reply is screened by the Type check before it is
     * parsed.
     */
    public static UserEventDetail CreateEvent(CreateEventInfo eventInfo) {
        String URL;
        String response;
        UserEventDetail eventDetail = null;
        try {
            URL = String.format("%s/v1/event/saveEvent&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "Create event , request is : " + gson.toJson(eventInfo));
            Future<String> result = executor.submit(new RestApiClientForCreateEvent(URL, eventInfo));
            response = result.get().toString();
            Log.v("RestApiManager", "Create event , response is : " + response);
            if(!new Type<UserEventDetail>().isValid(gson, response, UserEventDetail.class))
                return null;
            eventDetail =gson.fromJson(response, UserEventDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventDetail;
    }

    /**
     * Resolves an invite code to an event id through the event detail. 0 is returned for a "[]"
     * body and for any failure, including a detail whose basic info is missing, since getId() on
     * null throws into the catch.
     */
    public static int getEventIDFromInviteCode(String inviteCode) {
        String URL;
        String response;
        EventDetail eventDetail = null;
        try {
            URL = String.format("%s/v1/event/getEventDetailByCode&access_token=%s&code=%s", Constant.REST_API_URL, Profile.getUser().getToken(), inviteCode);
            Log.v("RestApiManager", "Get event from invite code, URL is : " + URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if(response.equals("[]"))
                return 0;
            Log.v("RestApiManager", "Get event from invite code, response is : " + response);
            eventDetail =gson.fromJson(response, EventDetail.class);
            return eventDetail.getBasic_info().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Posts eventId and friendIds through InviteFriendRequestModel. Returns true only when success
     * is true. A missing field makes getBoolean throw, which ends in false.
     */
    public static boolean inviteFriend (int eventId, List<Integer> friendIds){
        String URL;
        String response;
        try {
            URL = String.format("%s/v1/event/inviteFriends&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "invite friend join event, URL is : " + URL);
            InviteFriendRequestModel  modelObject = new InviteFriendRequestModel(eventId, friendIds);
            String bodyString = gson.toJson(modelObject);
            Future<String> result = executor.submit(new RestApiClientForPost(URL, bodyString));
            response = result.get().toString();
            Log.v("RestApiManager", "invite friend join event, response is : " + response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches userId's profile. Returns null for "[]" or when the request or parse throws.
     */
    public static UserProfile getUserProfile(int userId) {
        String URL;
        String response;
        UserProfile userProfile = null;
        try {
            URL = String.format("%s/v1/user/getProfile&access_token=%s&user_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), userId);
            Log.v("RestApiManager", "getUserProfile, URL is : " + URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if(response.equals("[]"))
                return userProfile;
            Log.v("RestApiManager", "getUserProfile, response is : " + response);
            userProfile =gson.fromJson(response, UserProfile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userProfile;
    }
    /**
     * Success depends only on the body not being "[]"; the body is logged but not parsed. Returns
     * false when the request throws.
     */
    public static Boolean requestFriend(String toId) {
        String URL = null;
        String response = null;
        Boolean success = false;
        try {
            URL = String.format("%s/v1/contact/request&access_token=%s&to_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(),toId);
            Log.v("RestApiManager", "getUserProfile, URL is : " + URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if(response.equals("[]"))
                return success;
            Log.v("RestApiManager", "getUserProfile, response is : " + response);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * page and limit are concatenated into the format string, so only the base URL, token and
     * eventId go through %s. For example, page 2 and limit 10 end the URL with page=2&limit=10.
     */
    public static GetCommentsResponse getComments(int eventId, int page, int limit) {
        String URL;
        String response;
        GetCommentsResponse getCommentsResponse = null;
        try {
            URL = String.format("%s/v1/event/getEventComments&access_token=%s&event_id=%s&page="+ page +"&limit="+ limit, Constant.REST_API_URL, Profile.getUser().getToken(), eventId);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if (response.equals("[]"))
                return getCommentsResponse;
            Log.v("RestApiManager", "GetCommentsResponse, response is : " + response);
            getCommentsResponse =gson.fromJson(response, GetCommentsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCommentsResponse;
    }

    /**
     * Fixed first page of ten comments, otherwise the same as the paged overload.
     */
    public static GetCommentsResponse getComments(int eventId) {
        String URL;
        String response;
        GetCommentsResponse getCommentsResponse = null;
        try {
            URL = String.format("%s/v1/event/getEventComments&access_token=%s&event_id=%s&page=0&limit=10", Constant.REST_API_URL, Profile.getUser().getToken(), eventId);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if (response.equals("[]"))
                return getCommentsResponse;
            Log.v("RestApiManager", "GetCommentsResponse1, response is : " + response);
            getCommentsResponse =gson.fromJson(response, GetCommentsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCommentsResponse;
    }

    /**
     * A commentId of -1 leaves to_id unset; any other value is sent as to_id. user_id comes from
     * Profile, so the request needs a logged-in user, and a missing one throws into the catch,
     * giving null.
     */
    public static Comment addComments(String content, int eventId, int commentId) {
        String URL;
        String response;
        String requestBody;
        Comment comment = null;
        try {
            CommentRequestModel commentRequest = new CommentRequestModel();
            commentRequest.setContent(content);
            commentRequest.setEvent_id(eventId);
            commentRequest.setUser_id(Profile.getUser().getId());
            if (commentId != -1){
                commentRequest.setTo_id(commentId);
            }
            requestBody = gson.toJson(commentRequest);
            Log.v("RestApiManager", "addComments, request is : " + requestBody);
            URL = String.format(Locale.CHINA, "%s/v1/event/postComment&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClientForPost(URL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "addComments, response is : " + response);
            if (response.equals("[]"))
                return comment;
            comment = gson.fromJson(response, Comment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Fetches all photos of an event in one response, with no paging parameters. Returns null for
     * "[]" or on failure.
     */
    public static GetEventPhotosResponse getEventPhotos(int eventId) {
        String requestURL;
        String response;
        GetEventPhotosResponse getEventPhotosResponse = null;
        try {
            requestURL = String.format("%s/v1/event/getEventPhotos&access_token=%s&event_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), eventId);
            Log.v("RestApiManager", "GetEventPhotosResponse, request url is : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return getEventPhotosResponse;
            Log.v("RestApiManager", "GetEventPhotosResponse, response is : " + response);
            getEventPhotosResponse =gson.fromJson(response, GetEventPhotosResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getEventPhotosResponse;
    }

    /**
     * Passes imagePaths to RestApiClientForPostPhotos with a null message. saveEventPhotosWithComm
     * makes the same call with a message.
     */
    public static GetEventPhotosResponse saveEventPhotos(ArrayList<java.lang.String> imagePaths, int eventId) {
        String URL;
        String response;
        GetEventPhotosResponse photosResponse = null;
        try {
            URL = String.format("%s/v1/event/postPhotos&access_token=%s&event_id=%s", Constant.REST_API_URL,
                    Profile.getUser().getToken(), eventId);
            Future<String> result = executor.submit(new RestApiClientForPostPhotos(URL, imagePaths, null));
            response = result.get().toString();
            if (response.equals("[]"))
               return  photosResponse;
            Log.v("RestApiManager", "saveEventPhotos, response is : " + response);
            photosResponse = gson.fromJson(response, GetEventPhotosResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photosResponse;
    }

    /**
     * Wraps the single id in a one-element list so the shared deletePhotos path builds the
     * photo_ids array.
     */
    public static boolean deleteEventPhotos(int eventPhotoId) {
        List<Integer> list = new ArrayList<>();
        list.add(eventPhotoId);
        return deletePhotos(list);
    }

    /**
     * Posts {"photo_ids": [...]} built from RestDeletePhotos. Returns the success value, or false
     * when the body lacks it or anything throws.
     */
    private static boolean deletePhotos(List<Integer> photoIds) {
        String requestURL;
        RestDeletePhotos restDeletePhotos;
        String response;
        try {
            requestURL = String.format("%s/v1/event/deletePhoto&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            restDeletePhotos = new RestDeletePhotos();
            restDeletePhotos.setPhoto_ids(photoIds);
            String requestBody = gson.toJson(restDeletePhotos);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            // The contains check skips building a JSONObject when the body has no success text at
            // all. When the key is present, its value decides the result.
            if (response != null && response.contains("success")) {
                return new JSONObject(response).getBoolean("success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same upload as saveEventPhotos with a message passed to the upload client. Returns null for
     * "[]" or on failure.
     */
    public static GetEventPhotosResponse saveEventPhotosWithComm(ArrayList<java.lang.String> imagePaths, String message, int eventId) {
        String URL;
        String response;
        GetEventPhotosResponse photosResponse = null;
        try {
            URL = String.format("%s/v1/event/postPhotos&access_token=%s&event_id=%s", Constant.REST_API_URL,
                    Profile.getUser().getToken(), eventId);
            Future<String> result = executor.submit(new RestApiClientForPostPhotos(URL, imagePaths, message));
            response = result.get().toString();
            if (response.equals("[]"))
                return  photosResponse;
            Log.v("RestApiManager", "saveEventPhotos, response is : " + response);
            photosResponse = gson.fromJson(response, GetEventPhotosResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photosResponse;
    }

    /**
     * Posts the whole current Profile user as Gson JSON to the partner-registration endpoint.
     * Returns the server's User, or null when the Type check fails or anything throws.
     */
    public static User registerForThirdPartner() {
        String requestURL;
        String requestBody;
        String response;
        User registerUser = null;
        try {
            requestURL = String.format("%s/v1/user/registerPartnerUser", Constant.REST_API_URL);
            requestBody = gson.toJson(Profile.getUser());
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "loginFromPartner , response is : " + response);
            Log.v("RestApiManager", "loginFromPartner, body is : " + requestBody);
            if(!new Type<User>().isValid(gson, response, User.class))
                return null;
            registerUser = gson.fromJson(response, User.class);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return registerUser;
    }
    /**
     * Throws any request or parsing exception to the caller. The code goes into the query string
     * without encoding, and a body Gson can't read as a User throws as well.
     */
    public static User sjtuLogin(String code) throws Exception{
        String requestURL;
        requestURL = String.format("%s/v1/user/sjtuLogin?code=%s", Constant.REST_API_URL, code);
        Future<String> result = executor.submit(new RestApiClient(requestURL));
        String response = result.get().toString();
        Log.v("RestApiManager", "sjtu login , url is : " + requestURL);
        Log.v("RestApiManager", "sjtu login , response is : " + response);

        return gson.fromJson(response, User.class);
    }
    /**
     * Posts the registration info as Gson JSON with the code in the URL. Unlike the one-argument
     * form, failures are caught and give null.
     */
    public static User sjtuLogin(String code, SjtuRegInfo sjtuRegInfo){
        String requestURL;
        String requestBody;
        String response;
        User user = null;
        try {
            requestURL = String.format("%s/v1/user/sjtuLogin?code=%s", Constant.REST_API_URL, code);
            requestBody = gson.toJson(sjtuRegInfo);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "sjtu login , url is : " + requestURL);
            Log.v("RestApiManager", "sjtu login , response is : " + response);
            user =  gson.fromJson(response, User.class);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return  user;
    }

    /**
     * Serializes the current Profile user with fastjson, screens the reply with the Gson-based
     * Type check, then parses it with fastjson. Exceptions from the request and parsing reach the
     * caller.
     */
    public static User verifyThirdPartnerUser(String userType) throws Exception {
        String requestURL;
        String requestBody;
        String response;
        requestURL = String.format("%s/v1/user/loginFromPartner&partner_type=%s", Constant.REST_API_URL, userType);
        requestBody = JSON.toJSONString(Profile.getUser());
        Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
        response = result.get().toString();
        Log.v("RestApiManager", "verifyThirdPartnerUser , response is : " + response);
        Log.v("RestApiManager", "verifyThirdPartnerUser, body is : " + requestBody);
        if(!new Type<User>().isValid(gson, response, User.class))
            return null;
        return  JSON.parseObject(response, User.class);
    }

    /**
     * Skips the request and returns null when there is no user, no token or no device token. This
     * lets it be called before login without sending anything.
     */
    public static SimpleResponse registerProviderDeviceToken(String deviceToken) {
        String requestURL;
        String response;
        SimpleResponse simpleResponse = null;
        try {
            if (Profile.getUser() == null || StringUtils.isEmpty(Profile.getUser().getToken()) || StringUtils.isEmpty(deviceToken))
               return simpleResponse;
            requestURL = String.format("%s/index.php?r=v1/user/registerNotificationDeviceToken&access_token=%s&device_token=%s", Constant.REST_API_URL, Profile.getUser().getToken(), deviceToken);
            Log.i("url", requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return simpleResponse;
            Log.v("RestApiManager", "Update device token, response is : " + response);
            simpleResponse = gson.fromJson(response,SimpleResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleResponse;
    }

    /**
     * Returns the events the current user has in progress. Gives null for "[]" or when the request
     * or parse throws.
     */
    public static GetProcessingEventResponse getProcessingEvents() {
        String URL;
        String response;
        try {
            URL = String.format("%s/index.php?r=v1/event/getProcessingEvents&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.i("getProcessingEvents url", URL);
            Future<String> result = executor.submit(new RestApiClient(URL));
            response = result.get().toString();
            if (response.equals("[]"))
                return null;
            return gson.fromJson(response,GetProcessingEventResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Gson JSON of the model serves only the log line; the model object goes to
     * RestApiClientForQuickShare. The reply is screened by Type before it is parsed into Share.
     */
    public static Share quickShare(int eventId, QuickShareModel model) {
        String URL;
        String response;
        Share share = null;
        try {
            URL = String.format("%s/v1/event/shareToSocialPlatform&access_token=%s&event_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), eventId);
            Log.v("RestApiManager", "Quick Share , request is : " + gson.toJson(model));
            Future<String> result = executor.submit(new RestApiClientForQuickShare(URL, model));
            response = result.get().toString();
            Log.v("RestApiManager", "Quick Share , response is : " + response);
            if(!new Type<Share>().isValid(gson, response, Share.class))
                return null;
            share = gson.fromJson(response,Share.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return share;
    }

    /**
     * Fetches one page of an event's attendees. Returns null for "[]"; the count is logged after
     * parsing, and a failure anywhere returns the value held so far.
     */
    public static GetAttendeesResponse getAttendees(int eventId, int page, int limit) {
        String requestURL;
        String response;
        GetAttendeesResponse getAttendeesResponse = null;
        try {
            requestURL = String.format("%s/v1/event/getEventAttendeeList&event_id=%s&access_token=%s&page=%s&limit=%s", Constant.REST_API_URL, eventId, Profile.getUser().getToken(), page, limit);
            Log.v("RestApiManager", "Get Attendees Response, url is : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "Get Attendees Response, response is : " + response);
            getAttendeesResponse = gson.fromJson(response,GetAttendeesResponse.class);
            Log.v("RestApiManager", "Get Attendees Response, attendees count : " + getAttendeesResponse.getCount());
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return getAttendeesResponse;
    }

    /**
     * Posts the review as Gson JSON and returns the SimpleResponse success flag. A "[]" body or
     * any failure gives false.
     */
    public static boolean reviewPhoto(ResourceReview resourceReview){
        String requestURL;
        String requestBody;
        String response;
        SimpleResponse simpleResponse;
        boolean success = false;
        try {
            requestURL = String.format("%s/v1/photo/reviewPhoto&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "Review Photo, url is : " + requestURL);
            requestBody = gson.toJson(resourceReview);
            Log.v("RestApiManager", "Review Photo, body is : " + requestBody);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            if (response.equals("[]"))
                return false;
            Log.v("RestApiManager", "Review Photo Response, response is : " + response);
            simpleResponse = gson.fromJson(response,SimpleResponse.class);
            success = simpleResponse.isSuccess();
        } catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Fetches one page of comments for a photo resource. Failures are logged only by message and
     * return null.
     */
    public static GetPhotoCommentsResponse getPhotoComments(int resource_id, int page, int limit){
        String requestURL;
        String response;
        GetPhotoCommentsResponse getPhotoCommentsResponse = null;
        try {
            requestURL = String.format("%s/v1/photo/getPhotoComments&access_token=%s&resource_id=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), resource_id, page, limit);
            Log.v("RestApiManager", " getphotocomment, url is : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return null;
            getPhotoCommentsResponse = gson.fromJson(response, GetPhotoCommentsResponse.class);
        } catch (Exception e) {
            Log.v("RestApiManager", e.getMessage());
        }
        return getPhotoCommentsResponse;
    }

    /**
     * Like addComments, but for a photo resource with resource_id and from_id added. A commet_id
     * of -1 leaves to_id unset.
     */
    public static PhotoComment addPhotoComments(String content, int resource_id, int from_id, int commet_id) {
        String URL;
        String response;
        String requestBody;
        PhotoComment photoComment = null;
        try {
            CommentRequestModel commentRequest = new CommentRequestModel();
            commentRequest.setContent(content);
            commentRequest.setResource_id(resource_id);//加上resource_id,from_id
            commentRequest.setFrom_id(from_id);
            commentRequest.setUser_id(Profile.getUser().getId());
            if (commet_id != -1){
                commentRequest.setTo_id(commet_id);
            }
            requestBody = gson.toJson(commentRequest);
            Log.v("RestApiManager", "addComments, request is : " + requestBody);
            URL = String.format("%s/v1/photo/postComment&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClientForPost(URL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "addComments, response is : " + response);
            if (response.equals("[]"))
                return photoComment;
            photoComment = gson.fromJson(response, PhotoComment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoComment;
    }

    /**
     * Posts a ready PhotoComment as Gson JSON to the same postComment endpoint as
     * addPhotoComments. Reads back a PostCommentDetail, or null for "[]" or on failure.
     */
    public static PostCommentDetail postPhotoComments(PhotoComment photoComment){
        String requestURL;
        String response;
        PostCommentDetail postCommentDetail = null;
        try {
            requestURL = String.format("%s/v1/photo/postComment&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "Post comment, url is : " + requestURL);
            String requestBody = gson.toJson(photoComment);
            Log.v("RestApiManager", "Post comment, body is : " + requestBody);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "Post comment Response, response is : " + response);
            postCommentDetail = gson.fromJson(response,PostCommentDetail.class);
        } catch (Exception e) {
            Log.v("RestApiManager", e.getMessage());
        }
        return postCommentDetail;
    }

    /**
     * Posts the User as Gson JSON to the profile-update endpoint with the token in the URL.
     * Failures are logged by message and leave the result false.
     */
    public static boolean updateProfile(User user){
        String requestURL;
        String response;
        boolean success = false;
        try {
            requestURL = String.format("%s/v1/user/updateProfile&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "Post update portrait, url is : " + requestURL);
            String requestBody = gson.toJson(user);
            Log.v("RestApiManager", "Post update portrait, body is : " + requestBody);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            Log.v("RestApiManager", "Post update portrait Response, response is : " + response);
            success = !response.contains("success");
        } catch (Exception e) {
            Log.v("RestApiManager", e.getMessage());
        }
        return success;
    }

    public static Collections getCollections(int page, int limit, String type, int userId) {
        // Delegates with no tag filter.
        return getCollections(page, limit, type, userId, null);
    }

    public static Collections getCollections(int page, int limit, String type, int userId, String tag){
            String requestURL;
            String response;
            Collections collection = null;
            try {
                // A userId of 0 means no fetched_user_id filter; any other id is added as
                // fetched_user_id.
                if (userId == 0){
                    requestURL = String.format("%s/v1/blog/getBlogs&access_token=%s&page=%s&limit=%s&type=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit, type);
                } else {
                    requestURL = String.format("%s/v1/blog/getBlogs&access_token=%s&page=%s&limit=%s&type=%s&fetched_user_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit, type, userId);
                }
                // The tag is URL-encoded as UTF-8 before it is appended, e.g. "a b" becomes a+b
                // and "&" becomes %26, so the tag can't split the query.
                if (StringUtils.isNotEmpty(tag)) {
                    requestURL += "&tag=" + URLEncoder.encode(tag, "utf-8");
                }
                Log.v("RestApiManager", "getCollections, url is : " + requestURL);
                Future<String> result = executor.submit(new RestApiClient(requestURL));
                response = result.get().toString();
                Log.v("RestApiManager", "getCollections Response, response is : " + response);
                collection = gson.fromJson(response,Collections.class);
                // A parsed result with count 0 is reported as null, so callers see an empty page
                // the same way as a failure.
                return collection.getCount() == 0 ? null : collection;
            } catch (Exception e) {
                Log.v("RestApiManager", "Get collection failed");
            }
            return null;
    }

    /**
     * Unlike getCollections, this parses with fastjson and returns a zero-count result as an
     * object instead of null. The tag is URL-encoded as UTF-8 first.
     */
    public static Collections getCollectionsByTagName(int page, int limit, String type, String tagName){
        String requestURL;
        String response;
        Collections collection = null;
        try {
            String realTag = URLEncoder.encode(tagName, "utf-8");
            requestURL = String.format(Locale.CHINA, "%s/v1/blog/getBlogs?access_token=%s&page=%s&limit=%s&type=%s&tag=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit, type, realTag);
            Log.v("RestApiManager", "getCollectionsByTagName, url is : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            Log.v("RestApiManager", "getCollectionsByTagName Response, response is : " + response);
            collection = JSON.parseObject(response, Collections.class);
            return collection;
        } catch (Exception e) {
            Log.v("RestApiManager", "getCollectionsByTagName failed:" + e.getMessage());
        }
        return null;
    }
    /**
     * Hands the image paths, the collection fields and the URL to RestApiClientForSaveCollection.
     * The Gson JSON here is only logged, and the reply is parsed into Collection, or null on
     * failure.
     */
    public static Collection saveCollection(List<String> imagePaths, CollectionBasic collectionBasic){
        String requestURL;
        String response;
        Collection collection = null;
        try {
            requestURL = String.format("%s/v1/blog/saveBlog&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "Save Collection , request is : " + gson.toJson(collectionBasic));
            Future<String> result = executor.submit(new RestApiClientForSaveCollection(imagePaths, collectionBasic, requestURL));
            response = result.get().toString();
            Log.v("RestApiManager", "Save Collection, response is : " + response);
            collection = gson.fromJson(response,Collection.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collection;
    }
    //抽奖
    public static SimpleResponse luckyDraw(int event_id,int draw_id){
        // Sends draw_id and event_id as query parameters. Returns the SimpleResponse, or null when
        // the Type check rejects the body or anything throws.
        String requestURL = null;
        String response = null;
        SimpleResponse simpleResponse = null;
        try {
            requestURL = String.format("%s/v1/draw/luckyDraw&access_token=%s&draw_id=%s&event_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), draw_id, event_id);
            Log.v("RestApiManager", "Lucky Draw , url : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            Log.v("RestApiManager", "Lucky Draw, response is : " + response);
            if(!new Type<SimpleResponse>().isValid(gson, response, SimpleResponse.class))
                return null;
            simpleResponse = gson.fromJson(response,SimpleResponse.class);
        } catch (Exception e){
            Log.e("Lucky Draw", e.getMessage());
        }
        return simpleResponse;
    }

    public static boolean bindingPartnerUserExt(String partnerType, BindingIDS bindingIDS) {
        boolean success = false;
        try {
            String requestURL;
            String response;
            String body;
            // The URL is built by concatenation, with no separator added between REST_API_URL and
            // v1, and it ends with a trailing &.
            requestURL = Constant.REST_API_URL + "v1/user/bindingPartnerUserExt&access_token=" + Profile.getUser().getToken() + "&partner_type=" + partnerType+"&";
            Log.v("RestApiManager", "bindingPartnerUserExt, url : " + requestURL);
            // A new default Gson is used here rather than the shared one, so any Date fields would
            // not use the shared date pattern.
            body = new Gson().toJson(bindingIDS);
            Future<String> result =  executor.submit( new RestApiClientForPost(requestURL, body));
            response = result.get().toString();
            Log.v("RestApiManager", "bindingPartnerUserExt , response is : " + response);
            // A null or empty body returns false before the body text is inspected.
            if(response == null || "".equals(response)){
                return false;
            }
            if ( !response.contains("success")) {
                success = true;
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("bindingPartnerUserExt", e.getMessage());
            return success;
        }
    }

    /**
     * Passes the single image path to RestApiClientForPostPortrait and reads back the updated
     * User. Returns null for "[]" or on failure.
     */
    public static User savePortrait(String imagePath) {
        String URL;
        String response;
        User user = null;
        try {
            URL = String.format("%s/v1/user/portrait&access_token=%s", Constant.REST_API_URL,
                    Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClientForPostPortrait(URL, imagePath));
            response = result.get().toString();
            if (response.equals("[]"))
                return user;
            Log.v("RestApiManager", "saveEventPhotos, response is : " + response);
            user = gson.fromJson(response,  User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Fetches one page of an event's announcements, screened by Type before parsing. Returns null
     * when the check fails or anything throws.
     */
    public static AnnouncementResponse getAnnouncement(int eventId, int page, int limit){
        String requestURL;
        String response = null;
        AnnouncementResponse announcementResponse = null;
        try{
            requestURL = String.format("%s/v1/announcement/getAnnouncements&event_id=%s&access_token=%s&page=%s&limit=%s", Constant.REST_API_URL, eventId, Profile.getUser().getToken(), page, limit);
            Log.v("RestApiManager", "Get Announcement, url : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            Log.v("RestApiManager", "Get Announcement, response is : " + response);
            if(!new Type<AnnouncementResponse>().isValid(gson, response, AnnouncementResponse.class))
                return null;
            announcementResponse = gson.fromJson(response, AnnouncementResponse.class);
        } catch (Exception e){
            Log.e("Get Announcement", e.getStackTrace().toString());
        }
        return announcementResponse;
    }

    /**
     * Posts the blog review as Gson JSON and returns the SimpleResponse success flag. A "[]" body
     * or any failure gives false.
     */
    public static boolean reviewCollection(BlogReviewModel blogReviewModel){
        String requestURL;
        String requestBody;
        String response;
        SimpleResponse simpleResponse;
        boolean success = false;
        try {
            requestURL = String.format("%s/v1/blog/reviewBlog&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "Review Photo, url is : " + requestURL);
            requestBody = gson.toJson(blogReviewModel);
            Log.v("RestApiManager", "Review collection, body is : " + requestBody);
            Future<String> result = executor.submit(new RestApiClientForPost(requestURL, requestBody));
            response = result.get().toString();
            if (response.equals("[]"))
                return false;
            Log.v("RestApiManager", "Review collection, response is : " + response);
            simpleResponse = gson.fromJson(response,SimpleResponse.class);
            success = simpleResponse.isSuccess();
        } catch (Exception e){
            Log.v("RestApiManager", Arrays.toString(e.getStackTrace()));
        }
        return success;
    }
    /**
     * Serializes the review with fastjson but reads the reply with Gson. A reply Gson can't parse
     * lands in the catch and gives false.
     */
    public static boolean reviewEvent(EventReviewModel eventReviewModel){
        String requestURL;
        boolean success = false;
        try {
            requestURL = String.format("%s/v1/event/reviewEvent&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
           Object response =  executor.submit(new RestApiClientForPost(requestURL,
                    JSON.toJSONString(eventReviewModel))).get();
            return gson.fromJson(response.toString(),SimpleResponse.class).isSuccess();
        } catch (Exception e){
            Log.v("RestApiManager", "reviewEvent error out: " + e.getMessage());
        }
        return success;
    }
    /**
     * Deletes a blog with a GET that carries the id in the query. Returns the SimpleResponse
     * success flag, or false for "[]" or on failure.
     */
    public static boolean deleteCollection(int blogId){
        String requestURL;
        String response;
        SimpleResponse simpleResponse;
        boolean success = false;
        try {
            requestURL = String.format("%s/v1/blog/deleteBlog&access_token=%s&id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), blogId);
            Log.v("RestApiManager", "Review Photo, url is : " + requestURL);
            Future<String> result = executor.submit(new RestApiClient(requestURL));
            response = result.get().toString();
            if (response.equals("[]"))
                return false;
            Log.v("RestApiManager", "Review collection, response is : " + response);
            simpleResponse = gson.fromJson(response,SimpleResponse.class);
            success = simpleResponse.isSuccess();
        } catch (Exception e){
            Log.v("RestApiManager", Arrays.toString(e.getStackTrace()));
        }
        return success;
    }
    public static GetUserEventsResponse getEventListByTagName(String tagName, int page, int limit) {
        String url;
        try {

            // The tag name is URL-encoded as UTF-8 before %s formatting, while page and limit use
            // %d under Locale.CHINA, so the digits don't depend on the device locale.
            url = String.format(Locale.CHINA, "%s/v1/event/getTagEventsByName?access_token=%s&name=%s&page=%d&limit=%d", Constant.REST_API_URL, Profile.getUser().getToken(),URLEncoder.encode(tagName, "utf-8"),page,limit);
            Log.v("RestApiManager", "getEventListByTagName, url is : " + url);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            Log.v("RestApiManager", "getEventListByTagName, response is : " + response);
            return JSON.parseObject(response, GetUserEventsResponse.class);
        } catch (Exception e){
            Log.v("RestApiManager", Arrays.toString(e.getStackTrace()));
        }
        return  null;
    }
    /**
     * Fetches every inbox message of the given type in one request, because limit is fixed at
     * 9999.
     */
    public static GetInboxResponse getInbox(int type){
        GetInboxResponse getInboxResponse;
        String result;
        try {
            String url = String.format("%s/v1/inbox/getMessages&access_token=%s&type=%s&limit=9999", Constant.REST_API_URL, Profile.getUser().getToken(), type);
            Log.v("RestApiManager", "GetInbox, url is : " + url);
            result = executor.submit(new RestApiClient(url)).get().toString();
            Log.v("RestApiManager", "GetInbox, response is : " + result);
            JSONObject jsonObject = new JSONObject(result);
            // optBoolean gives false for a missing success field, so such a body returns null
            // without throwing. getJSONObject below still throws when response is absent, and the
            // catch turns that into null.
            if(!jsonObject.optBoolean("success")){
                return  null;
            }
            JSONObject responseObject = jsonObject.getJSONObject("response");
            // Only the inner response object is handed to Gson, which is why GetInboxResponse maps
            // the payload and not the outer wrapper.
            getInboxResponse = gson.fromJson(responseObject.toString(), GetInboxResponse.class);
        } catch (Exception e){
            return null;
        }
        return getInboxResponse;
    }
    /**
     * Posts the message as Gson JSON. optBoolean makes a missing success field read as false
     * instead of throwing.
     */
    public static boolean sendInbox(RestSendInbox restSendInbox){
        boolean success = false;
        try {
            String url = String.format("%s/v1/inbox/sendMessage&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "sendInbox, url is : " + url);
            String body = gson.toJson(restSendInbox);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            String response = result.get().toString();
            success = new JSONObject(response).optBoolean("success");
        } catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Wraps the ids in DeleteInboxREST and posts them. The result is the success flag, with false
     * for a missing field or any failure.
     */
    public static boolean deleteInbox(Integer[] ids) {
        boolean success = false;
        try {
            String url = String.format("%s/v1/inbox/deleteMessages&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "deleteInbox, url is : " + url);
            DeleteInboxREST deleteInboxREST = new DeleteInboxREST();
            deleteInboxREST.setMessages(ids);
            String body = gson.toJson(deleteInboxREST);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            String response = result.get().toString();
            success = new JSONObject(response).optBoolean("success");
        } catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }
    public static InvitesResponseModel getInvites(int page, int limit, float longitude, float latitude){
        InvitesResponseModel responseModel = null;
        try {
            // The float coordinates go through %s as Float.toString text, e.g. 121.5f prints as
            // 121.5.
            String url = String.format("%s/v1/invite/getInvites&access_token=%s&page=%s&limit=%s&longitude=%s&latitude=%s", Constant.REST_API_URL, Profile.getUser().getToken(), page, limit, longitude, latitude);
            Log.v("RestApiManager", "GetInvites, url is : " + url);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            Log.v("RestApiManager", "GetInvites, response is : " + response);
            if(!new Type<GetInvitsResponse>().isValid(gson, response, GetInvitsResponse.class)){
                Log.v("RestApiManager", "GetInvites, response object is wrong!!!!");
                return null;
            }
            GetInvitsResponse getInvitsResponse = gson.fromJson(response,GetInvitsResponse.class);
            // Reading getResponse().getCount() here needs the inner response to be present. When
            // it is null, the exception is caught and null is returned.
            Log.v("RestApiManager", "GetInvites, response object is : " + getInvitsResponse.getResponse().getCount());
            // The inner model is handed back only when the wrapper reports success; otherwise
            // responseModel stays null.
            if(getInvitsResponse.isSuccess()){
                responseModel = getInvitsResponse.getResponse();
                Log.v("RestApiManager", "GetInvites, response size is : " + responseModel.getInvites().size());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return responseModel;
    }

    /**
     * Sends the action code and invite id as query parameters. Returns the ReviewInviteResponse
     * success flag, or false for "[]" or on failure.
     */
    public static boolean reviewInvite(int action, int invite_id){
        String response;
        try {
            String url = String.format("%s/v1/invite/process&access_token=%s&action=%s&invite_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), action, invite_id);
            Log.v("RestApiManager", "Review Invite, url is : " + url);
            Log.v("RestApiManager", "Review Invite, action is : " + action + " id: " + invite_id);
            Future<String> result = executor.submit(new RestApiClient(url));
            response = result.get().toString();
            if(response.equals("[]"))
                return false;
            Log.v("RestApiManager", "Review Invite, response is : " + response);
            return gson.fromJson(response,ReviewInviteResponse.class).isSuccess();
        } catch (Exception e){
            Log.v("RestApiManager", e.getMessage());
            return false;
        }
    }
    public static GetInviteDetailResponse getInviteDetail(int id){
        GetInviteDetailResponse inviteDetailResponse;
        try{
            // id + "" turns the int into a string before formatting. A successful parse is
            // returned only when isSuccess is true, otherwise null.
            String url = String.format("%s/v1/invite/getInviteDetail&access_token=%s&id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), id + "");
            Log.v("RestApiManager", "Review Invite, url is : " + url + "id is : " + id);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if(response.equals("[]"))
                return null;
            Log.v("RestApiManager", "Review Invite, response is : " + response);
            inviteDetailResponse = gson.fromJson(response, GetInviteDetailResponse.class);
            if(inviteDetailResponse.isSuccess())
                return inviteDetailResponse;
        }catch (Exception e) {
            Log.v("RestApiManager", e.getMessage());
        }
        return  null;
    }
    /**
     * Posts the request as Gson JSON and returns the parsed SimpleResponse. Returns null for "[]"
     * or when anything throws.
     */
    public static SimpleResponse updateUserInvite(UserInviteRequest userInviteRequest) {
        try {
            String url = String.format("%s/v1/invite/updateUserInvite&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "updateUserInvite, url is : " + url);
            String body = gson.toJson(userInviteRequest);
            Log.v("RestApiManager", "updateUserInvite, body is : " + body);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            String response = result.get().toString();
            Log.v("RestApiManager", "updateUserInvite response: "+ response);
            if (response.equals("[]"))
                return null;
            return gson.fromJson(response, SimpleResponse.class);
        } catch (Exception e){
            Log.v("RestApiManager", "updateUserInvite error out: " + e.getMessage());
        }
        return null;
    }
    /**
     * Serialized with fastjson. optBoolean with a false default means a body without success gives
     * false without throwing.
     */
    public static boolean createInvite(CreateInvite createInvite) {
        try {
            String url = String.format("%s/v1/invite/saveInvite&access_token=%s",Constant.REST_API_URL, Profile.getUser().getToken());
            String body = JSON.toJSONString(createInvite);
            Log.v("RestApiManager", "createInvite, url is : " + url);
            Log.v("RestApiManager", "createInvite, body is : " + body);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            String response = result.get().toString();
            Log.v("zgh", "createInvite response: "+ response);
            if (response.equals("[]"))
                return false;
            return new JSONObject(response).optBoolean("success",false);
        } catch (Exception e){
            Log.v("zgh", "createInvite error out: " + e.getMessage());
        }
        return false;
    }

    /**
     * Posts the report as Gson JSON. The success field, defaulting to false, decides the result.
     */
    public static boolean report(ReportRequest request) {
        try {
            String url = String.format("%s/v1/feedback/report&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "report, url is : " + url);
            String body = gson.toJson(request);
            Log.v("RestApiManager", "report, body is : " + body);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            String response = result.get().toString();
            Log.v("RestApiManager", "report response: "+ response);
            if (response.equals("[]"))
                return false;
            return new JSONObject(response).optBoolean("success",false);
        } catch (Exception e){
            Log.v("RestApiManager", "report error out: " + e.getMessage());
        }
        return false;
    }
    /**
     * Posts a form-style body to Constant.SMS_URL with new_user fixed at 1 and the code supplied
     * by the caller. The values are concatenated without URL encoding.
     */
    public static boolean regCodeAli(int uid, String tel_no, String code) {
        String requestURL;
        String requestBody;

        try{
            requestURL = Constant.SMS_URL;
            requestBody = "user_id=" + uid + "&mobile_str=" + tel_no + "&send_code=" + code + "&new_user=1";
            Log.v("RestApiManager", "regCodeAli request body is : " + requestBody);
            RestApiClientForPostForShortMsg smsRequest = new RestApiClientForPostForShortMsg(requestURL, requestBody);
            Future<String> submit = executor.submit(smsRequest);
            String response = submit.get().toString();
            return JSON.parseObject(response).getBoolean("success");

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean regCode(RegCodeRequest regCodeRequest) {
        String requestURL;
        String requestBody;
        int new_user;
        try{
            User user = Profile.getUser();
            // A uid of 0 marks the absence of a logged-in user, and it also sets new_user to 1
            // below.
            int uid = user != null ? user.getId() : 0;
            // send_code is the MD5 of a salt, the current date and the mobile number
            String before = "YOUR_SMS_SALT" + DateUtil.formateDate(new Date(), "yyyyddMM") + regCodeRequest.getMobile();
            String code = MD5Utils.md5(before);
            // new_user is 1 only when uid is 0. A non-zero uid requires a user, so the token
            // branch below only runs when a Profile user exists.
            new_user = uid == 0 ? 1 : 0;
            requestURL = Constant.SMS_URL;
            requestBody = "appcode=" + regCodeRequest.getCode() + "&user_id=" + uid + "&mobile_str=" + regCodeRequest.getMobile() + "&send_code=" + code + "&new_user=" + new_user;
            if (new_user == 0) {
                requestBody += "&token=" + Profile.getUser().getToken();
            }
            // the access token is masked in the log
            Log.v("RestApiManager", "regCodeAli request body is : " + requestBody.replaceAll("&token=[^&]*", "&token=***"));
            RestApiClientForPostForShortMsg smsRequest = new RestApiClientForPostForShortMsg(requestURL, requestBody);
            // This request sets the form content type explicitly; regCodeAli leaves the client's
            // default in place.
            smsRequest.content_type = "application/x-www-form-urlencoded";
            Future<String> submit = executor.submit(smsRequest);
            String response = submit.get().toString();
            // This endpoint reports through a result field instead of success. A missing field
            // makes getBoolean return null, unboxing throws, and the catch gives false.
            return JSON.parseObject(response).getBoolean("result");

        }catch (Exception e){
            Log.v("RestApiManager", "report error out: " + e.getMessage());
        }
        return false;
    }

    /**
     * Success here means error_code equals 0 in BindMobileResponse, not a success flag. The mobile
     * number is sent without encoding.
     */
    public static boolean bindMobile(String mobile) {
        try {
            String url = String.format("%s/v1/user/bindingMobile&access_token=%s&mobile=%s", Constant.REST_API_URL, Profile.getUser().getToken(), mobile);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return false;
            Log.v("RestApiManager", "bindMobile, response is : " + response);
            return gson.fromJson(response,BindMobileResponse.class).getError_code() == 0;
        } catch (Exception e){
            Log.v("RestApiManager", "bindMobile error out: " + e.getMessage());
        }
        return false;
    }

    /**
     * Fetches one page of comments for an invite. Returns null for "[]" or on failure.
     */
    public static GetInviteCommentResponse getInviteComments(int inviteResourceId,int page, int limit) {
        try {
            String url = String.format("%s/v1/invite/getInviteComment&access_token=%s&invite_id=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), inviteResourceId, page, limit);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "getInviteComments, response is : " + response);
            return gson.fromJson(response, GetInviteCommentResponse.class);
        } catch (Exception e){
            Log.v("RestApiManager", "getInviteComments error out: " + e.getMessage());
        }
        return null;
    }
    /**
     * Posts the comment as Gson JSON and reads the created InviteComment back. Returns null for
     * "[]" or when anything throws.
     */
    public static InviteComment postInviteComment(RestInviteComment restInviteComment) {
        try {
            String url = String.format("%s/v1/invite/postInviteComment&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "postInviteComment, url is : " + url);
            String body = gson.toJson(restInviteComment);
            Future<String> result = executor.submit(new RestApiClientForPost(url,body));
            String response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "getInviteComments, response is : " + response);
            return gson.fromJson(response, InviteComment.class);
        } catch (Exception e){
            Log.v("RestApiManager", "postInviteComment error out: " + e.getMessage());
        }
        return null;
    }
    /**
     * Fetches one page of comments for a blog, with resourceId sent as blog_id. Returns null for
     * "[]" or on failure.
     */
    public static GetBlogCommentResponse getBlogComments(int resourceId, int page, int limit) {
        try {
            String url = String.format("%s/v1/blog/getBlogComment&access_token=%s&blog_id=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), resourceId, page, limit);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "getBlogComments, response is : " + response);
            return gson.fromJson(response, GetBlogCommentResponse.class);
        } catch (Exception e){
            Log.v("RestApiManager", "getBlogComments error out: " + e.getMessage());
        }
        return null;
    }

    /**
     * Posts the comment as Gson JSON and reads the created BlogComment back, or null for "[]" or
     * on failure.
     */
    public static BlogComment postBlogComment(RestBlogComment restBlogComment) {
        try {
            String url = String.format("%s/v1/blog/postBlogComment&access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Log.v("RestApiManager", "postBlogComment, url is : " + url);
            String body = gson.toJson(restBlogComment);
            Future<String> result = executor.submit(new RestApiClientForPost(url,body));
            String response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "getBlogComments, response is : " + response);
            return gson.fromJson(response, BlogComment.class);
        } catch (Exception e){
            Log.v("RestApiManager", "postInviteComment error out: " + e.getMessage());
        }
        return null;
    }
    public static boolean imageDesc(int photo_id, String desc) {
        try {
            // The description is URL-encoded as UTF-8, so spaces and & in it can't break the
            // query.
            String url = String.format("%sv1/event/addEventPhotoDescription?access_token=%s&photo_id=%s&description=%s", Constant.REST_API_URL, Profile.getUser().getToken(), photo_id, URLEncoder.encode(desc, "utf-8"));
            Log.v("RestApiManager", "imageDesc, url is : " + url);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return false;
            Log.v("RestApiManager", "imageDesc, response is : " + response);
            return new JSONObject(response).optBoolean("success",false);
        } catch (Exception e){
            Log.v("RestApiManager", "postInviteComment error out: " + e.getMessage());
        }
        return false;
    }
    /**
     * Defaults to page 0 with 20 messages.
     */
    public static GetInboxResponse getGroupMessages(int type){
        return getGroupMessages(type,0,20);
    }
    /**
     * Returns the grouped inbox messages for one type and page, or null for "[]" or on failure.
     */
    public static GetInboxResponse getGroupMessages(int type,int page,int limit) {
        try {
            String url = String.format("%s/v1/inbox/getGroupMessages&access_token=%s&type=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), type, page, limit);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "getGroupMessages, response is : " + response);
            return gson.fromJson(response, GetInboxResponse.class);
        } catch (Exception e){
            Log.v("RestApiManager", "getGroupMessages error out: " + e.getMessage());
        }
        return null;
    }
    /**
     * Defaults to page 0 with 100 messages.
     */
    public static GetInboxResponse getMessagesThread(int from_id){
        return getMessagesThread(from_id,0,100);
    }

    /**
     * Returns one page of the conversation with from_id, or null for "[]" or on failure.
     */
    public static GetInboxResponse getMessagesThread(int from_id,int page,int limit) {
        try {
            String url = String.format("%s/v1/inbox/getMessagesThread&access_token=%s&from_id=%s&page=%s&limit=%s", Constant.REST_API_URL, Profile.getUser().getToken(), from_id, page, limit);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return null;
            Log.v("RestApiManager", "getMessagesThread, response is : " + response);
            return gson.fromJson(response, GetInboxResponse.class);
        } catch (Exception e){
            Log.v("RestApiManager", "getMessagesThread error out: " + e.getMessage());
        }
        return null;
    }
    /**
     * Marks the thread with from_id as read. Returns the SimpleResponse success flag, or false for
     * "[]" or on failure.
     */
    public static boolean readThread(int from_id) {
        try {
            String url = String.format("%s/v1/inbox/readThread&access_token=%s&from_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), from_id);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            if (response.equals("[]"))
                return false;
            Log.v("RestApiManager", "readThread, response is : " + response);
            return gson.fromJson(response, SimpleResponse.class).isSuccess();
        } catch (Exception e){
            Log.v("RestApiManager", "readThread error out: " + e.getMessage());
        }
        return false;
    }

    /**
     * Waits for the request to finish but ignores the body; errors are only logged.
     */
    public static void reviewInvite(int id){
        try{
            String url = String.format("%s/v1/invite/reviewInvite?access_token=%s&id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), id);
            Future<String> result = executor.submit(new RestApiClient(url));
            result.get().toString();
        } catch (Exception e){
            Log.v("RestApiManager", "reviewInvite error out: " + e.getMessage());
        }
    }
    /**
     * Posts to Constant.INJECT_LOGIN through BillPost with a form body whose data field is the
     * Gson JSON of billLogin. The reply is awaited but not read, and every path returns true.
     */
    public static boolean billLogin(BillLogin billLogin) {
        try{
            String url = Constant.INJECT_LOGIN;
            String body = "no_result=1&data=" + gson.toJson(billLogin);
            Future<String> result = executor.submit(new BillPost(url, body));
            result.get();
        } catch (Exception e){
            Log.v("RestApiManager", "billlogin error out: " + e.getMessage());
        }
        return true;
    }

    /**
     * Posts the order as Gson JSON and parses the reply with fastjson into OrderSubmitResponse.
     * Returns null when anything throws.
     */
    public static OrderSubmitResponse sumitOrderNoSeat(OrderNoSeatRequest orderNoSeatRequest) {
        try{
            String url = String.format("%s/v1/ticket/submitOrderNoSeat?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            String body = gson.toJson(orderNoSeatRequest);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            String response = result.get().toString();
            return JSON.parseObject(response,OrderSubmitResponse.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Reads the integer count field with org.json. A failed request or a missing count both return
     * 0.
     */
    public static int getLeftTicket(int eventId) {
        try{
            String url = String.format("%s/v1/ticket/getLeftTicket?access_token=%s&event_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), eventId);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getInt("count");
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the paid orders for one event as a fastjson array, or null on failure.
     */
    public static List<Order> getPaidOrder(int activityId) {
        try{
            String url = String.format("%s/v1/ticket/getPaidOrder?access_token=%s&event_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), activityId);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            return JSON.parseArray(response, Order.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The getOrder endpoint with status=paid returns an EventOrder wrapper whose orders list is
     * handed back. A null wrapper throws into the catch, giving null.
     */
    public static List<Order> getEventPaidOrder(int activityId) {
        try{
            String url = String.format("%s/v1/ticket/getOrder&access_token=%s&event_id=%s&status=paid", Constant.REST_API_URL, Profile.getUser().getToken(), activityId);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            EventOrder eventOrder = JSON.parseObject(response, EventOrder.class);
            return eventOrder.getOrders();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the current user's paid orders across all events, or null on failure.
     */
    public static List<Order> getPaidOrder() {
        try{
            String url = String.format("%s/v1/ticket/getPaidOrder?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            return JSON.parseArray(response, Order.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the current user's unpaid orders as a fastjson list, or null on failure.
     */
    public static List<Order> getUnPaidOrder() {
        try{
            String url = String.format("%s/v1/ticket/getUnPaidOrder?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            return JSON.parseArray(response, Order.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw response body as a string, or null when the request throws.
     */
    public static String getRsaSecret(String uuid) {
        try{
            String url = String.format("%s/v1/ticket/getUnPaidOrder?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            return result.get().toString();

        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * uuid and pay_type go into the query and the whole Trade into a Gson JSON body. The raw reply
     * is returned for the caller to interpret, with an empty string on failure.
     */
    public static String orderPaySuccess(Trade bookResult) {
        try {
            String url = String.format("%s/v1/ticket/payOrder?access_token=%s&uuid=%s&pay_type=%s", Constant.REST_API_URL, Profile.getUser().getToken(), bookResult.getUuid(), bookResult.getPay_type());
            String body = gson.toJson(bookResult);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            return result.get().toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same flow as orderPaySuccess, on the invite-ticket endpoint.
     */
    public static String inviteOrderPaySuccess(Trade trade) {
        try {
            String url = String.format("%s/v1/inviteticket/payOrder?access_token=%s&uuid=%s&pay_type=%s", Constant.REST_API_URL, Profile.getUser().getToken(), trade.getUuid(), trade.getPay_type());
            String body = gson.toJson(trade);
            Future<String> result = executor.submit(new RestApiClientForPost(url, body));
            return result.get().toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the reply as a list and keeps only its first element. An empty list, a null parse or
     * any failure gives null.
     */
    public static AD getH5AD() {
        try {
            String url = String.format("%s/v1/ad/getAd?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            List<AD> ads = JSON.parseArray(response, AD.class);
            return ads != null && ads.size() > 0 ? ads.get(0) : null;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs with MD5 over the token, the fixed type android, the current millisecond timestamp and
     * a salt, joined in that order, then hands the signed BillLogin to billLogin.
     * Profile.getUser() is read outside any try, so a missing user throws to the caller.
     */
    public static boolean insertCookieSucess() {
        User user = Profile.getUser();
        String token = user.getToken();
        String type = "android";
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = MD5Utils.md5(token + type + timestamp + "YOUR_SIGN_SALT");
        BillLogin login = new BillLogin(token, type, timestamp, sign);
        return billLogin(login);
    }

    /**
     * Reports a share of topicId under the given type. Returns the success flag; a missing field
     * makes getBoolean throw, which ends in false.
     */
    public static boolean userShare(String topic, String topicId){
        try {
            String url = String.format("%s/v1/user/share?access_token=%s&type=%s&topic_id=%s", Constant.REST_API_URL, Profile.getUser().getToken(), topic, topicId);
            Future<String> result = executor.submit(new RestApiClient(url));
            String response = result.get().toString();
            JSONObject res = new JSONObject(response);
            Log.d("积分回调", response);
            return res.getBoolean("success");
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Reports the login to the point service. Returns the success flag, or false when the request
     * or parse throws.
     */
    public static boolean userLogin() {
        try {
            String url = String.format("%s/v1/point/userLogin?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            return new JSONObject(result.get().toString()).getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fetched without a token. On failure it returns an empty list, unlike most list methods here,
     * which return null.
     */
    public static List<HotSearch> hotSearch() {
        try {
            String url = String.format("%s/v1/search/hotSearch", Constant.REST_API_URL);
            Future<String> result = executor.submit(new RestApiClient(url));
            return JSON.parseArray(result.get().toString(),HotSearch.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return  new ArrayList<>();
    }
    /**
     * Returns the current user's own search keywords, or an empty list when the request or parse
     * throws.
     */
    public static  List<HotSearch> myKeySearch() {
        try {
            String url = String.format("%s/v1/search/userSearch?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            return JSON.parseArray(result.get().toString(),HotSearch.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return  new ArrayList<>();
    }
    /**
     * Waits for the clear request to finish and returns true whether it succeeded or threw.
     */
    public static boolean cleanMySearch(){
        try {
            String url = String.format("%s/v1/search/clearSearch?access_token=%s", Constant.REST_API_URL, Profile.getUser().getToken());
            Future<String> result = executor.submit(new RestApiClient(url));
            result.get().toString();
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return  true;
    }
}
