/*
 * Holds the server endpoint addresses as strings and keeps the session token inside the ones that
 * embed it. Two template styles coexist: final strings with positional %1$s markers, which callers
 * fill with String.format and which take the token as an argument, and mutable strings that
 * already end with the current TOKEN and may carry literal brace markers such as {group_id}. TOKEN
 * is loaded from preferences when the class is first initialized. refreshToken later saves a new
 * token and rebuilds every token-bearing string, so a string read before a refresh still holds the
 * old token.
 */
package com.example.uhou.global;

import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;

public class GlobalConstants {

    /**
     * The arguments go in order as group id, token, then num; for example String.format(CALL_UHOU,
     * "7", "t", "3") yields a path ending in /groups/7/call/?token=t&num=3.
     */
    public static final String CALL_UHOU = "https://www.server.example/groups/%1$s/call/?token=%2$s&num=%3$s";

    /**
     * The group id is argument 1 and the member id argument 2, with the token last at %3$s;
     * GROUPS_DELETE_USERS_URL reaches the same path with brace markers and TOKEN already appended.
     */
    public static final String DELETE_USER_FROM_GROUP = "https://www.server.example/groups/%1$s/delete/users/%2$s?token=%3$s";
    /**
     * The argument order is group id, then user id, then token, the same as
     * DELETE_USER_FROM_GROUP.
     */
    public static final String UPDATE_GROUP_OWNER = "https://www.server.example/groups/%1$s/transfer/users/%2$s?token=%3$s";
    public static final String GROUPS_MEMBERS_URL = "https://www.server.example/groups/%1$s/members/?token=%2$s";//获取当前group的成员列表
    /**
     * Only two arguments here: group id first, token second.
     */
    public static final String DELETE_GROUP = "https://www.server.example/groups/delete/%1$s?token=%2$s";//解散群组

    /**
     * These wallet templates take only the token as %1$s, so one format argument is enough; they
     * never read TOKEN and refreshToken does not touch them.
     */
    public static final String GET_WALLETPERSON_DETAIL = "https://www.server.example/walletperson/show/?token=%1$s";//单人红包明细
    public static final String GET_WALLETGROUP_DETAIL = "https://www.server.example/walletgroup/show/?token=%1$s";//群组红包明细
    /**
     * The path is the same as WALLETPERSON_SNATCH_URL, but here the caller passes the token to
     * String.format instead of it being baked in.
     */
    public static final String PICK_UP_WALLETPERSON = "https://www.server.example/walletperson/snatch/?token=%1$s";//抢个人红包
    public static final String PICK_UP_WALLETGROUP = "https://www.server.example/walletgroup/snatch/?token=%1$s";//抢群组红包
    public static final String SINGLE_RED_ENVELOP = "https://www.server.example/walletperson/create/?token=%1$s"; //单人红包
    public static final String GROUP_RED_ENVELOP = "https://www.server.example/walletgroup/create/?token=%1$s";       //群红包

    /**
     * SERVER_URL is a compile-time constant, so the account URLs built from it are constants too,
     * and Java inlines their values into the classes that read them.
     */
    public static final String SERVER_URL = "https://www.server.example";//服务器地址
    /**
     * The account endpoints carry no token or placeholders and are used exactly as written.
     */
    public static final String LOGIN_URL = SERVER_URL + "/account/login";//登录
    public static final String REGISTER_URL = SERVER_URL + "/account/register";//注册
    public static final String CODE_URL = SERVER_URL + "/account/code";//获取验证码
    public static final String VALIDATE_URL = SERVER_URL + "/account/validate";//验证

    public static final String ACCOUNT_INITATION = SERVER_URL + "/account/invitation";//获取用户的邀请码
    public static final String ACCOUNT_INITATIONFLAG = SERVER_URL + "/account/invitationflag";//比对邀请码

    public static final String FORGET_PASSWORD_URL = SERVER_URL + "/account/forget_password";//忘記密碼
    /**
     * Argument 1 is the uid and argument 2 the token.
     */
    public static final String GET_USER_DETAIL_BY_UID = SERVER_URL + "/users/uid/%1$s?token=%2$s";//根据uid获取用户详情
    public static final String GET_USER_JOINED_GROUPS = SERVER_URL + "/users/groups/?token=%1$s";//返回用户已加入的群组信息列表
    public static final String USERS_GROUPS_URL = SERVER_URL + "/users/groups/?token=%1$s";//檢索已加入的群組信息列表
    public static final String USERS_INVITE_GROUPS_URL = SERVER_URL + "/users/invite/groups/%1$s?token=%2$s";//返回用户邀请列表

    public static final String GET_USER_BY_HX_ID = SERVER_URL + "/users/hx/%1$s?token=%2$s";//根据环信id获取用户
    public static final String GET_USER_FRIENDS = SERVER_URL + "/users/friends/?token=%1$s";//返回好友列表

    /**
     * This is read once, when the class is first initialized, so UiUtils.getContext() must already
     * be usable by then. The "" default keeps TOKEN non-null on this load; with no saved token,
     * every concatenated URL below ends in a bare "?token=".
     */
    public static String TOKEN = PrefUtils.getString(UiUtils.getContext(), "token", "");//防止token为空指针

    /**
     * These fields read TOKEN while the class initializes, so TOKEN must stay declared above them.
     * They are not final because refreshToken reassigns each one.
     */
    public static String ADVS_URL = SERVER_URL + "/advs/?token=" + TOKEN;
    public static String ADVS_DETAILS_URL = SERVER_URL + "/advs/{adv_id}?token=" + TOKEN;
    public static String ADVS_SENDCOMMENT_URL = SERVER_URL + "/advs/{adv_id}/sendcomment?token=" + TOKEN;
    public static String ADVS_GETCOMMENT_URL = SERVER_URL + "/advs/{adv_id}/getcomments?token=" + TOKEN;

    public static String USERS_FRINDS_URL = SERVER_URL + "/users/friends/?token=" + TOKEN;
    public static String USERS_ADD_USERS_URL = SERVER_URL + "/users/add/users/{friend_id}?token=" + TOKEN;
    public static String USERS_AGREE_USERS_URL = SERVER_URL + "/users/agree/users/{friend_id}?token=" + TOKEN;
    public static String USERS_DELETE_USERS_URL = SERVER_URL + "/users/delete/users/{friend_id}?token=" + TOKEN;
    public static String USERS_UPDATEALIAS_USERS_URL = SERVER_URL + "/users/updatealias/users/{friend_id}?token=" + TOKEN;
    public static String USERS_APPLYFRIEND_URL = SERVER_URL + "/users/applyfriend/?token=" + TOKEN;
    public static String USERS_APPLYGROUP_URL = SERVER_URL + "/users/applygroup/?token=" + TOKEN;
    public static String USERS_DELETE_APPLYFRIEND_URL = SERVER_URL + "/users/delete/applyfriend/?token=" + TOKEN;
    public static String USERS_DELETE_APPLYGROUP_URL = SERVER_URL + "/users/delete/applygroup/?token=" + TOKEN;

    public static String GROUPS_RULE = SERVER_URL + "/groups/rule?token=" + TOKEN;
    /**
     * {group_id} is plain text, not a format specifier; nothing here replaces it, so it has to be
     * substituted before the URL is requested.
     */
    public static String GROUPS_URL = SERVER_URL + "/groups/{group_id}?token=" + TOKEN;
    public static String GROUPS_HX_URL = SERVER_URL + "/groups/hx/{hx_group_id}?token=" + TOKEN;
    public static String USERS_CREATE_GROUPS_URL = SERVER_URL + "/users/create/groups/?token=" + TOKEN;
    public static String USERS_DELETE_GROUPS_URL = SERVER_URL + "/users/delete/groups/{group_id}?token=" + TOKEN;
    public static String USERS_SILENCE_GROUPS_URL = SERVER_URL + "/users/silence/groups/{group_id}?token=" + TOKEN;
    public static String GROUPS_CALL_URL = SERVER_URL + "/groups/{group_id}/call/?token=" + TOKEN;
    public static String GROUPS_ANNOUNCE_URL = SERVER_URL + "/groups/{group_id}/announce/?token=" + TOKEN;
    public static String GROUPS_UPDATE_PHOTO_URL = SERVER_URL + "/groups/{group_id}/update/photo/?token=" + TOKEN;
    /**
     * Both styles are mixed here: the group id is a %1$s format marker while the token is already
     * appended, so String.format takes the group id as its only argument.
     */
    public static String GROUPS_UPDATE_NICKNAME_URL = SERVER_URL + "/groups/%1$s/update/nick_name/?token=" + TOKEN;
    public static String GROUPS_UPDATE_ALIAS_URL = SERVER_URL + "/groups/%1$s/update/alias/?token=" + TOKEN;
    /**
     * Two brace markers, {group_id} and {member_id}, are both left for substitution, and the token
     * is already in place.
     */
    public static String GROUPS_DELETE_USERS_URL = SERVER_URL + "/groups/{group_id}/delete/users/{member_id}?token=" + TOKEN;
    public static String GROUPS_TRANSFER_USERS_URL = SERVER_URL + "/groups/{group_id}/transfer/users/{new_leader_id}?token=" + TOKEN;
    public static String GROUPS_AGREEAPPLY_USERS_URL = SERVER_URL + "/groups/{group_id}/agree_apply/users/{member_id}?token=" + TOKEN;
    public static String GROUPS_DELETE_URL = SERVER_URL + "/groups/delete/{group_id}?token=" + TOKEN;

    public static String USERS_URL = SERVER_URL + "/users/?token=" + TOKEN;
    public static String USERS_HX_URL = SERVER_URL + "/users/hx/{hx_uid}?token=" + TOKEN;
    public static String TIME_CURRENT_URL = SERVER_URL + "/time/current/?token=" + TOKEN;
    public static String USERS_SEARCH_URL = SERVER_URL + "/users/search/{user_info}?token=" + TOKEN;
    public static String USERS_AGE_URL = SERVER_URL + "/users/age/?token=" + TOKEN;
    public static String USERS_GENDER_URL = SERVER_URL + "/users/gender/?token=" + TOKEN;
    public static String USERS_MOTTO_URL = SERVER_URL + "/users/motto/?token=" + TOKEN;
    public static String USERS_SCHOOL_URL = SERVER_URL + "/users/school/?token=" + TOKEN;
    public static String USERS_PASSWORD_URL = SERVER_URL + "/users/password/?token=" + TOKEN;
    public static String USERS_PHOTO_URL = SERVER_URL + "/users/photo/?token=" + TOKEN;
    public static String USERS_SPACE_IMAGES = SERVER_URL + "/users/space/images/?token=" + TOKEN;
    public static String USERS_PHONE_URL = SERVER_URL + "/users/phone/?token=" + TOKEN;
    public static String USERS_NICKNAME_URL = SERVER_URL + "/users/nick_name/?token=" + TOKEN;
    public static String USERS_DISTRICT_URL = SERVER_URL + "/users/district/?token=" + TOKEN;
    public static String USERS_DETAIL_URL = SERVER_URL + "/users/uid/?token=" + TOKEN;

    /**
     * Unlike its neighbours, this keeps the token as a %2$s marker instead of appending TOKEN, so
     * it takes the group id and then the token as format arguments.
     */
    public static String GROUPS_INVITE_USERS_URL = SERVER_URL + "/groups/%1$s/invite/?token=%2$s";//邀请好友加入群
    /**
     * Account and wallet strings from here to UPLOAD_URL have no markers at all, so once
     * refreshToken has run they can be requested as they are.
     */
    public static String CASHFLOWS_ACCOUNT_URL = SERVER_URL + "/cashflows/account/?token=" + TOKEN;
    public static String USERS_MONEYS_URL = SERVER_URL + "/users/moneys/?token=" + TOKEN;
    public static String WALLET_RECEIVE_URL = SERVER_URL + "/wallet/receive/?token=" + TOKEN;
    public static String WALLET_GIVE_URL = SERVER_URL + "/wallet/give/?token=" + TOKEN;

    /**
     * These are the same paths as the format-style wallet templates at the top, but here TOKEN is
     * baked in when the string is built and refreshToken rebuilds them.
     */
    public static String WALLETGROUP_CREATE_URL = SERVER_URL + "/walletgroup/create/?token=" + TOKEN;
    public static String WALLETGROUP_SNATCH_URL = SERVER_URL + "/walletgroup/snatch/?token=" + TOKEN;
    public static String WALLETPERSON_CREATE_URL = SERVER_URL + "/walletperson/create/?token=" + TOKEN;
    public static String WALLETPERSON_SNATCH_URL = SERVER_URL + "/walletperson/snatch/?token=" + TOKEN;

    public static String CASHFLOWS_URL = SERVER_URL + "/cashflows/?token=" + TOKEN;
    public static String CASHFLOWS_ACCOUNT_UPDATE_BANK_URL = SERVER_URL + "/cashflows/account/update/bank/?token=" + TOKEN;
    public static String CASHFLOWS_ACCOUNT_UPDATE_ZFB_URL = SERVER_URL + "/cashflows/account/update/zfb/?token=" + TOKEN;
    public static String WALLETGROUP_SHOW_URL = SERVER_URL + "/walletgroup/show/?token=" + TOKEN;
    public static String WALLETPERSON_SHOW_URL = SERVER_URL + "/walletperson/show/?token=" + TOKEN;
    public static String FEEDBACK_URL = SERVER_URL + "/feedback/?token=" + TOKEN;
    public static String VERSION_URL = SERVER_URL + "/version/?token=" + TOKEN;
    public static String UPLOAD_URL = SERVER_URL + "/upload/?token=" + TOKEN;

    /**
     * From here down the templates take the token as a format argument and never read TOKEN, so a
     * refresh leaves them unchanged.
     */
    public static String GET_USER_DETAIL_BY_HX_UID = SERVER_URL + "/users/hx/%1$s?token=%2$s";
    public static String USER_REPORT = SERVER_URL + "/feedback/?token=%1$s";//用户举报
    public static String GET_SERVER_TIME = SERVER_URL + "/time/current/?token=%1$s";//获取服务器时间
    public static String DELETE_APPLY_FRIEND = SERVER_URL + "/users/delete/applyfriend/?token=%1$s";//删除添加好友申请

    /**
     * The only argument is the token.
     */
    public static String GET_PHONE_CONTACTS_FRIENDS = SERVER_URL + "/users/searchtel/?token=%1$s";//查找已在服务器注册的当前号码的好友

    public static String DELETE_APPLY_GROUP = SERVER_URL + "/users/delete/applygroup/?token=%1$s";//删除邀请进群的申请

    public static String GET_USER_SPACE = SERVER_URL + "/users/space/?token=%1$s";//获取说说
    public static String DEIT_SPACE_DES = SERVER_URL + "/users/space/content/?token=%1$s";//编辑说说

    /**
     * The group id comes first and the token second.
     */
    public static String UPDATE_GROUPS_ANNOUNCE = SERVER_URL + "/groups/%1$s/announce/?token=%2$s";//更新群公告


    /**
     * Saves the new token and rebuilds each concatenated URL with it. Any field that appends TOKEN
     * must also be reassigned here, or it keeps the old token after a refresh.
     */
    public static void refreshToken(String token) {
        // The token is stored first, so a later initialization of this class reads the new value
        // back into TOKEN.
        PrefUtils.putString(UiUtils.getContext(), "token", token);
        // TOKEN has to change before the lines below, because each rebuild concatenates its
        // current value; for example refreshToken("abc") makes USERS_URL end in /users/?token=abc.
        // A null argument would be concatenated as the text "null".
        TOKEN = token;
        // Each rebuilt string must match its field declaration apart from the token. If a path is
        // edited in one place and not the other, the URL silently changes after the first refresh.
        ADVS_URL = SERVER_URL + "/advs/?token=" + TOKEN;
        ADVS_DETAILS_URL = SERVER_URL + "/advs/{adv_id}?token=" + TOKEN;
        ADVS_SENDCOMMENT_URL = SERVER_URL + "/advs/{adv_id}/sendcomment?token=" + TOKEN;
        ADVS_GETCOMMENT_URL = SERVER_URL + "/advs/{adv_id}/getcomments?token=" + TOKEN;

        // Only the token suffix changes; the {friend_id} markers survive the rebuild untouched.
        USERS_FRINDS_URL = SERVER_URL + "/users/friends/?token=" + TOKEN;
        USERS_ADD_USERS_URL = SERVER_URL + "/users/add/users/{friend_id}?token=" + TOKEN;
        USERS_AGREE_USERS_URL = SERVER_URL + "/users/agree/users/{friend_id}?token=" + TOKEN;
        USERS_DELETE_USERS_URL = SERVER_URL + "/users/delete/users/{friend_id}?token=" + TOKEN;
        USERS_UPDATEALIAS_USERS_URL = SERVER_URL + "/users/updatealias/users/{friend_id}?token=" + TOKEN;
        USERS_APPLYFRIEND_URL = SERVER_URL + "/users/applyfriend/?token=" + TOKEN;
        USERS_APPLYGROUP_URL = SERVER_URL + "/users/applygroup/?token=" + TOKEN;
        USERS_DELETE_APPLYFRIEND_URL = SERVER_URL + "/users/delete/applyfriend/?token=" + TOKEN;
        USERS_DELETE_APPLYGROUP_URL = SERVER_URL + "/users/delete/applygroup/?token=" + TOKEN;

        // The group templates keep their brace and %1$s markers unchanged, and only the trailing
        // token is replaced.
        GROUPS_URL = SERVER_URL + "/groups/{group_id}?token=" + TOKEN;
        GROUPS_HX_URL = SERVER_URL + "/groups/hx/{hx_group_id}?token=" + TOKEN;
        USERS_CREATE_GROUPS_URL = SERVER_URL + "/users/create/groups/?token=" + TOKEN;
        USERS_DELETE_GROUPS_URL = SERVER_URL + "/users/delete/groups/{group_id}?token=" + TOKEN;
        USERS_SILENCE_GROUPS_URL = SERVER_URL + "/users/silence/groups/{group_id}?token=" + TOKEN;
        GROUPS_CALL_URL = SERVER_URL + "/groups/{group_id}/call/?token=" + TOKEN;
        GROUPS_ANNOUNCE_URL = SERVER_URL + "/groups/{group_id}/announce/?token=" + TOKEN;
        GROUPS_UPDATE_PHOTO_URL = SERVER_URL + "/groups/{group_id}/update/photo/?token=" + TOKEN;
        GROUPS_UPDATE_NICKNAME_URL = SERVER_URL + "/groups/%1$s/update/nick_name/?token=" + TOKEN;
        GROUPS_UPDATE_ALIAS_URL = SERVER_URL + "/groups/%1$s/update/alias/?token=" + TOKEN;
        // GROUPS_RULE is reassigned out of its declaration order, which is harmless because each
        // assignment reads only SERVER_URL and TOKEN.
        GROUPS_RULE = SERVER_URL + "/groups/rule?token=" + TOKEN;
        GROUPS_DELETE_USERS_URL = SERVER_URL + "/groups/{group_id}/delete/users/{member_id}?token=" + TOKEN;
        GROUPS_TRANSFER_USERS_URL = SERVER_URL + "/groups/{group_id}/transfer/users/{new_leader_id}?token=" + TOKEN;
        GROUPS_AGREEAPPLY_USERS_URL = SERVER_URL + "/groups/{group_id}/agree_apply/users/{member_id}?token=" + TOKEN;
        GROUPS_DELETE_URL = SERVER_URL + "/groups/delete/{group_id}?token=" + TOKEN;

        // The user profile strings are rebuilt the same way and carry no markers apart from the
        // {hx_uid} and {user_info} ones.
        USERS_URL = SERVER_URL + "/users/?token=" + TOKEN;
        USERS_HX_URL = SERVER_URL + "/users/hx/{hx_uid}?token=" + TOKEN;
        TIME_CURRENT_URL = SERVER_URL + "/time/current/?token=" + TOKEN;
        USERS_SEARCH_URL = SERVER_URL + "/users/search/{user_info}?token=" + TOKEN;
        USERS_AGE_URL = SERVER_URL + "/users/age/?token=" + TOKEN;
        USERS_GENDER_URL = SERVER_URL + "/users/gender/?token=" + TOKEN;
        USERS_MOTTO_URL = SERVER_URL + "/users/motto/?token=" + TOKEN;
        USERS_SCHOOL_URL = SERVER_URL + "/users/school/?token=" + TOKEN;
        USERS_PASSWORD_URL = SERVER_URL + "/users/password/?token=" + TOKEN;
        USERS_PHOTO_URL = SERVER_URL + "/users/photo/?token=" + TOKEN;
        USERS_SPACE_IMAGES = SERVER_URL + "/users/space/images/?token=" + TOKEN;
        USERS_PHONE_URL = SERVER_URL + "/users/phone/?token=" + TOKEN;
        USERS_NICKNAME_URL = SERVER_URL + "/users/nick_name/?token=" + TOKEN;
        USERS_DISTRICT_URL = SERVER_URL + "/users/district/?token=" + TOKEN;
        USERS_DETAIL_URL = SERVER_URL + "/users/uid/?token=" + TOKEN;

        // This is reassigned to the text it already held, since its token is a %2$s marker and not
        // TOKEN.
        GROUPS_INVITE_USERS_URL = SERVER_URL + "/groups/%1$s/invite/?token=%2$s";
        CASHFLOWS_ACCOUNT_URL = SERVER_URL + "/cashflows/account/?token=" + TOKEN;
        USERS_MONEYS_URL = SERVER_URL + "/users/moneys/?token=" + TOKEN;
        WALLET_RECEIVE_URL = SERVER_URL + "/wallet/receive/?token=" + TOKEN;
        WALLET_GIVE_URL = SERVER_URL + "/wallet/give/?token=" + TOKEN;

        // The wallet strings are rebuilt here, while the format-style wallet templates at the top
        // are left alone.
        WALLETGROUP_CREATE_URL = SERVER_URL + "/walletgroup/create/?token=" + TOKEN;
        WALLETGROUP_SNATCH_URL = SERVER_URL + "/walletgroup/snatch/?token=" + TOKEN;
        WALLETPERSON_CREATE_URL = SERVER_URL + "/walletperson/create/?token=" + TOKEN;
        WALLETPERSON_SNATCH_URL = SERVER_URL + "/walletperson/snatch/?token=" + TOKEN;

        CASHFLOWS_URL = SERVER_URL + "/cashflows/?token=" + TOKEN;
        CASHFLOWS_ACCOUNT_UPDATE_BANK_URL = SERVER_URL + "/cashflows/account/update/bank/?token=" + TOKEN;
        CASHFLOWS_ACCOUNT_UPDATE_ZFB_URL = SERVER_URL + "/cashflows/account/update/zfb/?token=" + TOKEN;
        WALLETGROUP_SHOW_URL = SERVER_URL + "/walletgroup/show/?token=" + TOKEN;
        WALLETPERSON_SHOW_URL = SERVER_URL + "/walletperson/show/?token=" + TOKEN;
        FEEDBACK_URL = SERVER_URL + "/feedback/?token=" + TOKEN;
        VERSION_URL = SERVER_URL + "/version/?token=" + TOKEN;
        // REFRESHTOKEN_URL below ends in a bare "?token=" and is not rebuilt, so nothing in this
        // method appends a token to it.
        UPLOAD_URL = SERVER_URL + "/upload/?token=" + TOKEN;

    }

    /**
     * 刷新token
     */
    public static String REFRESHTOKEN_URL = SERVER_URL + "/users/refreshtoken/?token=";//刷新token


}
