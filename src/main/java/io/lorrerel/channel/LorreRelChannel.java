package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelAppStatusResultListener;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSharedPref;
import io.lorrerel.common.LorreRelUtils;
import io.lorrerel.common.LinkingsQuery;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채널 접속을 통한 인증 관리
 * <p>
 * 하나의 채널 접속을 통하여 얻은 고유아이디를 기준으로 로그인하고,
 * 연동(Linking)을 통해 둘이상의 채널을 하나의 계정으로 엮을 수 있습니다.
 * <p>
 * 채널을 사용하기 위해선 addChannel로 채널을 먼저 등록해야 합니다.
 */

public class LorreRelChannel {
    /**
     * Every channel login gets request code REQUESTCODE_BASE plus the type's ordinal. For example,
     * ordinal 2 gives 39722. Reordering LorreRelChannelType constants therefore changes the codes.
     */
    public static final int REQUESTCODE_BASE = 39720;

    private HashMap<LorreRelChannelType, LorreRelChannelInterface> mChannels;
    private boolean enableGPG = false;

    private static final LorreRelChannel ourInstance = new LorreRelChannel();

    public static LorreRelChannel getInstance() {
        return ourInstance;
    }

    private LorreRelChannel() {
        // Building the singleton reads LorreRel's application context. LorreRel must therefore have
        // a context before getInstance is first called.
        Log.i("version", "LorreRelChannel : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_channelbase_version));
        mChannels = new HashMap<>();
    }

    private void checkChannel(LorreRelChannelType channelType) {
        // Using a type that was never added throws IllegalStateException rather than reporting
        // through a listener.
        if (mChannels.get(channelType) == null) {
            throw new IllegalStateException("Please check if you have set the '" + channelType.name() + "' channel before using it. " +
                "Did you import or set '" + channelType.name() + "' information in gradle.build file?");
        }
    }

    /**
     * 채널 추가
     *
     * @param activity      현재 액티비티
     * @param channel_type  채널 타입
     * @param channelRawObj 채널 라이브러리 클래스
     */
    public void addChannel(@NonNull Activity activity, @NonNull LorreRelChannelType channel_type, @NonNull LorreRelChannelInterface channelRawObj) {
        // A type that is already registered is ignored. The later object is discarded and doInit
        // is not run again.
        if (!mChannels.containsKey(channel_type)) {
            LorreRelLog.v("addChannel - " + channel_type.name());
            channelRawObj.doInit(activity);
            mChannels.put(channel_type, channelRawObj);
        }
        LorreRelLog.d("channel count - " + mChannels.size());
    }

    private boolean isValidLogin(Activity activity, LorreRelChannelType type) {
        checkChannel(type);
        return mChannels.get(type).doValidLogin(activity);
    }

    private void doLogin(Activity activity, LorreRelChannelType type, int requestCode, @NonNull LorreRelChannelListener listener) {
        checkChannel(type);
        mChannels.get(type).doLogin(activity, requestCode, listener);
    }

    private void localuser(Activity activity, LorreRelChannelType type, @NonNull LorreRelListener listener) {
        checkChannel(type);
        mChannels.get(type).doLocalUser(activity, listener);
    }

    private void logout(Activity activity, LorreRelChannelType type, LorreRelListener listener) {
        checkChannel(type);
        mChannels.get(type).doLogout(activity, listener);
    }

    /**
     * 등록된 채널을 모두 제거하고 GPG 사용 설정을 해제함.
     */
    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        // Channels must be added again after this, and their doInit runs again. enableGPG also has
        // to be set again.
        enableGPG = false;
        mChannels.clear();
    }

    /**
     * 채널마다 원하는 결과를 받기위해서는 액티비티에서 결과를 받아서 넘겨줘야함.
     *
     * @param activity    현재 액티비티
     * @param requestCode 요청 코드
     * @param resultCode  결과 코드
     * @param data        데이터
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LorreRelLog.v("onActivityResult - " + requestCode + ", " + resultCode);
        // Every registered channel receives every activity result, so each channel must recognise
        // its own request code and ignore the rest.
        for (LorreRelChannelType type : mChannels.keySet()) {
            mChannels.get(type).doActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /* ########## 채널 연동 ################################ */

    /**
     * 해당 채널이 사용자와 연동되어 있는지
     *
     * @param provider 연동할 채널명
     * @return boolean - true 연결됨. false 연결안됨.
     */
    public boolean isLinked(@NonNull LorreRelChannelType provider) {
        LorreRelLog.v("isLinked - " + provider.name());
        // Providers are identified to the server by their lowercase type name.
        return LorreRel.getInstance().doLinked(provider.name().toLowerCase());
    }

    /**
     * 사용자와 연결되어 있는 채널 정보 가져오기
     *
     * @return JSONArray [ {provider:google} ] 연동되어 있는 정보
     */
    public JSONArray getLinkedList() {
        LorreRelLog.v("getLinkedList");
        final JSONArray arr = new JSONArray();

        for (LorreRelChannelType type : LorreRelChannelType.values()) {
            // NONE is a placeholder type and is never reported as linked.
            if (type == LorreRelChannelType.NONE)
                continue;
            if (isLinked(type)) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("provider", type.name().toLowerCase());
                    arr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }

    /**
     * 최근 로그인한 타입 가져오기, 없으면 None 리턴
     *
     * @return 로그인한 채널 타입
     */
    public LorreRelChannelType getLastLoginType() {
        String lastType = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", LorreRelChannelType.NONE.name());
        LorreRelLog.v("getLastLoginType - " + lastType);
        // The stored type is written in lowercase, so it is uppercased to match the enum constant.
        // A stored value that is not a constant name makes valueOf throw IllegalArgumentException.
        return LorreRelChannelType.valueOf(lastType.toUpperCase());
    }



    /**
     * Social Login
     * 이미 채널에 로그인된 상태면 사용자 정보를 바로 가져오고, 아니면 채널 로그인 후 가져옴.
     *
     * @param activity 현재 activity
     * @param type     채널 타입
     * @param listener 결과를 전달 받을 {@link LorreRelChannelListener}
     */
    @UiThread
    private void socialLogin(Activity activity, LorreRelChannelType type, @NonNull LorreRelChannelListener listener) {
        LorreRelUtils.checkNotNull(listener);
        // Callers must be on the UI thread; this path is reached from the Runnables passed to
        // executeRequest.
        LorreRelUtils.runningOnUiThread();

        // A channel that already holds a valid session skips its login screen and goes straight to
        // fetching the local user.
        if (isValidLogin(activity, type)) {
            LorreRelLog.d("valid login");

            localuser(activity, type, new LorreRelListener<LorreRelUserInfo>() {
                @Override
                public void onSuccess(LorreRelUserInfo userinfo) {
                    listener.onSuccess(userinfo);
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        } else {
            LorreRelLog.d("do login");
            doLogin(activity, type, REQUESTCODE_BASE + type.ordinal(), new LorreRelChannelListener<String>() {
                @Override
                public void onSuccess(String rawString) {
                    // The raw login string is not used; user info always comes from doLocalUser.
                    localuser(activity, type, new LorreRelListener<LorreRelUserInfo>() {
                        @Override
                        public void onSuccess(LorreRelUserInfo userinfo) {
                            listener.onSuccess(userinfo);
                        }

                        @Override
                        public void onFailure(LorreRelError error) {
                            listener.onFailure(error);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        }
    }

    /**
     * 채널 로그인
     *
     * @param activity 현재 액티비티
     * @param type     채널 타입 GPG, GUEST
     * @param listener 콜백 리스너
     */
    public void login(@NonNull final Activity activity, @NonNull final LorreRelChannelType type, @NonNull final LorreRelChannelListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("login - " + type.name());
                // Connectivity is checked first (3001), then SDK readiness (1). Neither failure
                // reaches the channel.
                if (!LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext())) {
                    listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_check_network)));
                } else if (!LorreRel.getInstance().isReady()) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                } else {
                    // Social channels log in to the channel first and then create the server
                    // linking. GUEST goes straight to the server.
                    if (type != LorreRelChannelType.GUEST) {
                        // 1. 채널 접속
                        socialLogin(activity, type, new LorreRelChannelListener<LorreRelUserInfo>() {
                            @Override
                            public void onSuccess(LorreRelUserInfo userInfo) {
                                LorreRelLog.v(userInfo.toString());
                                // 2. lorrerel 연동 생성
                                LorreRel.getInstance().doLinkingByUser(activity, userInfo.getUserId(), type.name().toLowerCase(), new LoginCompleteListener(activity, type, userInfo, listener));
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                listener.onFailure(error);
                            }
                        });
                    } else {
                        // 1. lorrerel 서버에 게스트로 로그인
                        LorreRel.getInstance().doGuest(activity, type.name().toLowerCase(), new LoginCompleteListener(activity, type, null, listener));
                    }
                }
            } // end of run()
        };// end of Runnable

        LorreRel.getInstance().executeRequest(r);
    }

    /**
     * 채널 로그아웃
     *
     * @param activity 현재 액티비티
     * @param listener 콜백 리스너
     */
    public void logout(@NonNull final Activity activity, @NonNull final LorreRelCommonListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("logout");
                if (!LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext())) {
                    listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_check_network)));
                } else if (!LorreRel.getInstance().isReady()) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                } else {
                    // 1. 채널 로그아웃
                    final String lastLoginType = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", "");
                    // The stored type is lowercase, so it is compared with the lowercased GUEST
                    // name. An empty string means no login is stored, which differs from the NONE
                    // default used by getLastLoginType.
                    if ("".equals(lastLoginType) || LorreRelChannelType.GUEST.name().toLowerCase().equals(lastLoginType)) { // 게스트이거나 로그인 이력이 없는 경우
                        LorreRel.getInstance().doLogout(lastLoginType, listener); // 바로 로그아웃 요청
                    } else {
                        // The server logout is sent only after the channel logout succeeds. If the
                        // channel logout fails, only the failure is reported and the server is not
                        // called.
                        logout(activity, LorreRelChannelType.valueOf(lastLoginType.toUpperCase()), new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String str) {
                                // 2. 로그아웃 요청
                                LorreRel.getInstance().doLogout(lastLoginType, listener);
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                listener.onFailure(error);
                            }
                        });
                    }
                }
            }// end of run()
        };// end of Runnable

        LorreRel.getInstance().executeRequest(r);
    }

    /**
     * 계정 삭제
     *
     * @param activity 현재 액티비티
     * @param listener 콜백 리스너
     */
    public void deleteMember(@NonNull final Activity activity, @NonNull final LorreRelCommonListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("deletemember");
                if (!LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext())) {
                    listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_check_network)));
                } else if (!LorreRel.getInstance().isReady()) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                } else {
                    final String lastLoginType = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", "");
                    // Deletion follows the same order as logout: the channel signs out first, and
                    // the member is deleted only if that succeeds.
                    if ("".equals(lastLoginType) || LorreRelChannelType.GUEST.name().toLowerCase().equals(lastLoginType)) { // 게스트이거나 로그인 이력이 없는 경우
                        LorreRel.getInstance().doDeleteMember(lastLoginType, listener);
                    } else {
                        logout(activity, LorreRelChannelType.valueOf(lastLoginType.toUpperCase()), new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String str) {
                                LorreRel.getInstance().doDeleteMember(lastLoginType, listener);
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                listener.onFailure(error);
                            }
                        });
                    }
                }
            }//end of run()
        };// end of Runnable

        LorreRel.getInstance().executeRequest(r);
    }

    /**
     * 현재 접속된 계정에 연동을 생성
     *
     * @param activity 현재 액티비티
     * @param type     연동할 채널 타입
     * @param listener 콜백 리스너
     */
    public void createLinking(@NonNull final Activity activity, @NonNull final LorreRelChannelType type, @NonNull final LorreRelChannelListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("createLinking - " + type.name());
                LorreRelUtils.checkNotNull(listener);

                // Only readiness is checked before the channel login here.
                if (!LorreRel.getInstance().isReady()) {
                    listener.onFailure(new LorreRelError(1,
                        LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                } else {
                    // 1. 채널 접속
                    socialLogin(activity, type, new LorreRelChannelListener<LorreRelUserInfo>() {
                        @Override
                        public void onSuccess(final LorreRelUserInfo userInfo) {
                            LorreRelLog.v(userInfo.toString());
                            // 2. lorrerel 연동 생성
                            LorreRel.getInstance().doCreateLinking(userInfo.getUserId(), "", type.name().toLowerCase(), new LorreRelListener<String>() {
                                @Override
                                public void onSuccess(String memberId) {
                                    // After a successful link, the new channel becomes the last
                                    // login type and the stored guest member id is dropped.
                                    LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", type.name().toLowerCase());
                                    LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_guestmemberid");

                                    // The member id and token come from LorreRel, not from the
                                    // memberId passed to this callback.
                                    userInfo.setMemberid(LorreRel.getInstance().getMemberId());
                                    userInfo.setToken(LorreRel.getInstance().getToken());

                                    listener.onSuccess(userInfo);
                                }

                                @Override
                                public void onFailure(LorreRelError error) {
                                    // Signs the channel out again, without a listener, before
                                    // reporting the failure.
                                    logout(activity, type, null);
                                    listener.onFailure(error);
                                }
                            });

                        }// end of onSuccess()

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                        }

                        @Override
                        public void onFailure(LorreRelError error) {
                            listener.onFailure(error);
                        }
                    });

                }
            }//end of run()
        };// end of Runnable

        LorreRel.getInstance().executeRequest(r);
    }

    /**
     * 연동 삭제
     *
     * <p>
     * 게스트로 로그인한 상태이거나 게스트 채널은 삭제 불가
     * <p>
     * 연동 중이지 않은 채널은 삭제 불가
     * <p>
     * @param activity 현재 액티비티
     * @param type     연동을 삭제할 채널 타입
     * @param listener 콜백 리스너
     */
    public void deleteLinking(@NonNull final Activity activity, @NonNull final LorreRelChannelType type, @NonNull final LorreRelCommonListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("deleteLinking - " + type.name());

                LorreRelUtils.checkNotNull(listener);
                if (!LorreRel.getInstance().isReady()) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                } else {
                    // Unlinking is refused both while signed in as guest and for the GUEST type
                    // itself, with code 2005.
                    if (getLastLoginType() == LorreRelChannelType.GUEST || type == LorreRelChannelType.GUEST) {
                        listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_UNLINKING_ONLY_SOCIAL, "게스트는 할 수 없습니다."));
                    } else {
                        final String linkedId = LorreRel.getInstance().doGetLinkedId(type.name().toLowerCase());
                        // With no stored linked id for the type, the call fails with 2006 and no
                        // server request is made.
                        if (TextUtils.isEmpty(linkedId)) {
                            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE, "연동이 안 돼 있는 채널입니다."));
                        } else {
                            LorreRel.getInstance().doDeleteLinking(LorreRelUtils.getGraphQLId(linkedId), new LorreRelListener<List<LinkingsQuery.Edge>>() {
                                @Override
                                public void onSuccess(List<LinkingsQuery.Edge> data) {

                                    if (data == null) {
                                        listener.onFailure(new LorreRelError(4001, "something wrong. look at the logcat"));
                                    } else {
                                        // An empty list leaves the last login type unchanged.
                                        if (!data.isEmpty()) {
                                            // 남아 있는 첫 번째 연동을 최근 로그인 타입으로 설정
                                            for (LinkingsQuery.Edge e : data) {
                                                LorreRelLog.i("change last login type - " + e.node().provider());
                                                LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", e.node().provider());
                                                break;
                                            }
                                        }
                                        listener.onSuccess();
                                        // Passes no listener, so the channel logout result is not
                                        // reported to the caller.
                                        logout(activity, type, null);
                                    }
                                }

                                @Override
                                public void onFailure(LorreRelError error) {
                                    listener.onFailure(error);
                                }
                            });
                        }
                    }
                }
            }//end of run()
        };// end of Runnable

        LorreRel.getInstance().executeRequest(r);
    }

    /**
     * GOOGLE PLAY GAMES
     * 본 api를 사용하여 playgames를 사용하기위해서는 먼저 enableGPG(true)로 설정해야함.
     * 꼭!! addChannel(activity, LorreRelChannelType, channel)를 호출해야함.
     * login api를 호출하여 GOOGLE PLAY GAMES연동을 자동으로 해줌.
     */
    private boolean checkGPGFeatures() {
        boolean isAbleGPG = false;
        // Returns true only when a GOOGLEPLAY channel has been added and either enableGPG was set
        // or the last login type is GOOGLEPLAY. Otherwise every GPG call below silently does
        // nothing.
        if (mChannels == null) {
            LorreRelLog.v("mChannels is null.");
        } else {
            if (mChannels.containsKey(LorreRelChannelType.GOOGLEPLAY)) {
                if (enableGPG == true || getLastLoginType() == LorreRelChannelType.GOOGLEPLAY) {
                    isAbleGPG = true;
                } else {
                    LorreRelLog.d("current login type is not GOOGLEPLAY!");
                }
            }
        }
        return isAbleGPG;
    }

    /**
     * 구글 플레이 업적 받기
     *
     * @param activity 현재 액티비티
     * @param listener 콜백 리스너
     */
    public void loadAchievements(@NonNull final Activity activity, @NonNull final LorreRelChannelListener listener) {
        LorreRelLog.v("loadAchievements");
        if (checkGPGFeatures()) {
            // The GOOGLEPLAY channel object must implement LorreRelChannelGPGInterface, otherwise
            // this cast throws ClassCastException. The same applies to every GPG call below.
            LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
            ch.doLoadAchievements(activity, listener);
        }
    }

    /**
     * google play games 업적(Achievements) 보여주기
     *
     * @param activity 현재 액티비티
     */
    @UiThread
    public void showAchievement(@NonNull final Activity activity) {
        LorreRelLog.v("showAchievement");
        LorreRelUtils.runningOnUiThread();
        if (checkGPGFeatures()) {
            if (!isValidLogin(activity, LorreRelChannelType.GOOGLEPLAY)) {
                // Without a valid GPG session, this logs in first and then shows the UI. Cancel
                // and failure are dropped with no callback.
                doLogin(activity, LorreRelChannelType.GOOGLEPLAY, REQUESTCODE_BASE + LorreRelChannelType.GOOGLEPLAY.ordinal(), new LorreRelChannelListener<String>() {
                    @Override
                    public void onSuccess(String rawString) {
                        LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                        ch.doAchievement(activity);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                    }
                });
            } else {
                LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                ch.doAchievement(activity);
            }
        }
    }

    /**
     * 구글 플레이 업적 unlock
     *
     * @param activity      현재 액티비티
     * @param achievementId 업적 아이디
     */
    public void unlockAchievement(@NonNull final Activity activity, @NonNull String achievementId) {
        LorreRelLog.v("unlockAchievement - " + achievementId);
        if (checkGPGFeatures()) {
            LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
            ch.doAchievementUnlock(activity, achievementId);
        }
    }

    /**
     * 구글 플레이 업적 증가
     *
     * @param activity      현재 액티비티
     * @param achievementId 업적 아이디
     * @param count         증가량
     */
    public void incrementAchievement(@NonNull final Activity activity, @NonNull String achievementId, int count) {
        LorreRelLog.v("incrementAchievement - " + achievementId + ", " + count);
        if (checkGPGFeatures()) {
            // Negative counts are ignored without any callback; zero is passed through.
            if (count >= 0) {
                LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                ch.doAchievementIncrement(activity, achievementId, count);
            }
        }
    }

    /**
     * google play games 랭킹(Leader board) 보여주기
     *
     * @param activity 현재 액티비티
     */
    @UiThread
    public void showLeaderboard(@NonNull final Activity activity) {
        LorreRelLog.v("showLeaderboard");
        LorreRelUtils.runningOnUiThread();
        if (checkGPGFeatures()) {
            if (!isValidLogin(activity, LorreRelChannelType.GOOGLEPLAY)) {
                // Same login-then-show flow as showAchievement. A cancelled or failed login shows
                // nothing and reports nothing.
                doLogin(activity, LorreRelChannelType.GOOGLEPLAY, REQUESTCODE_BASE + LorreRelChannelType.GOOGLEPLAY.ordinal(), new LorreRelChannelListener<String>() {
                    @Override
                    public void onSuccess(String rawString) {
                        LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                        ch.doLeaderboard(activity);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                    }
                });
            } else {
                LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                ch.doLeaderboard(activity);
            }
        }
    }

    /**
     * 구글 플레이 랭킹 점수 업데이트
     *
     * @param activity   현재 액티비티
     * @param leaderboardId 랭킹 아이디
     * @param score      점수
     */
    public void submitScoreLeaderboard(@NonNull final Activity activity, @NonNull String leaderboardId, int score) {
        LorreRelLog.v("submitScoreLeaderboard - " + leaderboardId + ", " + score);

        if (checkGPGFeatures()) {
            // Negative scores are ignored; zero is submitted.
            if (score >= 0) {
                LorreRelChannelGPGInterface ch = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                ch.doLeaderboardSubmitScore(activity, leaderboardId, score);
            }
        }
    }

    /**
     * 구글 플레이 게임 접속을 위한 api.
     * <pre>
     * true로 설정하고 login()을 호출하면 구글 플레이 게임도 같이 접속.
     * 단, login()하기 전에 addChannel를 호출하여 채널 설정을 해야 사용할 수 있음.
     * 코드 예시)
     * LorreRelChannel.getInstance().addChannel(this, LorreRelChannelType.GOOGLEPLAY, LorreRelGooglePlay.getInstance());
     * ... 중략
     * LorreRelChannel.getInstance().enableGPG(true); // 필수
     * LorreRelChannel.getInstance().login(activity, LorreRelChannelType.GUEST, ...); 로 호출 필요.</pre>
     * @param enable true 넘겨주면, login()에서 GPG로그인까지 같이 실행.
     */
    public void enableGPG(boolean enable) {
        // This flag is kept only in memory and is cleared by onDestroy.
        this.enableGPG = enable;
    }

    private class LoginCompleteListener implements LorreRelListener<String> {
        Activity activity;
        LorreRelChannelType type;
        LorreRelUserInfo userinfo;
        LorreRelListener listener;

        public LoginCompleteListener(Activity activity, LorreRelChannelType type, LorreRelUserInfo userinfo, LorreRelListener listener) {
            this.activity = activity;
            this.type = type;
            this.userinfo = userinfo;
            this.listener = listener;

            // Guest logins pass no user info, so an empty LorreRelUserInfo is created to carry the
            // member id and token.
            if (userinfo == null)
                this.userinfo = new LorreRelUserInfo();
            else
                this.userinfo = userinfo;
        }

        /**
         * The GPG sign-in is an extra step only. Cancel, success and failure all go on to
         * handleSuccess, so the main login result never depends on it.
         */
        @Override
        public void onSuccess(final String memberId) {
            LorreRelLog.v("enableGPG - " + enableGPG);
            // 3. GPG 접속 여부
            if (enableGPG) {
                LorreRelChannelInterface googleplay = mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                if (googleplay != null) {
                    socialLogin(activity, LorreRelChannelType.GOOGLEPLAY, new LorreRelChannelListener<LorreRelUserInfo>() {
                        @Override
                        public void onCancel() {
                            LorreRelLog.d("enableGPG - onCancel");
                            handleSuccess(memberId, LorreRel.getInstance().getToken());
                        }

                        @Override
                        public void onSuccess(LorreRelUserInfo data) {
                            LorreRelLog.d("enableGPG - onSuccess : " + data.toString());
                            handleSuccess(memberId, LorreRel.getInstance().getToken());
                        }

                        @Override
                        public void onFailure(LorreRelError error) {
                            LorreRelLog.d("enableGPG - onFailure : " + error.getMessage());
                            handleSuccess(memberId, LorreRel.getInstance().getToken());
                        }
                    });
                } else {
                    LorreRelLog.w("You was called enableGPG api but don't call addChannel api. You must call addChannel api before call login api.");
                    LorreRelLog.w("GPG login was ignored.");
                    handleSuccess(memberId, LorreRel.getInstance().getToken());
                }

            } else {
                handleSuccess(memberId, LorreRel.getInstance().getToken());
            }
        }

        @Override
        public void onFailure(LorreRelError error) {
            listener.onFailure(error);
        }

        private void handleSuccess(String memberId, final String token) {
            userinfo.setMemberid(memberId);
            // The token is read from LorreRel at this moment rather than from the token parameter.
            userinfo.setToken(LorreRel.getInstance().getToken());
            if (listener == null) {
                LorreRelLog.e("listener is null");
            } else {
                // A failed app status check still reports the login as successful. Update and
                // maintenance states reach the caller only when the listener implements
                // LorreRelAppStatusChannelListener; otherwise they are treated as success.
                LorreRel.getInstance().checkAppStatus(new LorreRelAppStatusResultListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess(userinfo);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onSuccess(userinfo);
                    }

                    @Override
                    public void onNeedUpdate(LorreRelAppStatus status) {
                        if(listener instanceof LorreRelAppStatusChannelListener) {
                            ((LorreRelAppStatusChannelListener) listener).onNeedUpdate(status);
                        } else {
                            listener.onSuccess(userinfo);
                        }
                    }

                    @Override
                    public void onMainternance(LorreRelAppStatus status) {
                        if(listener instanceof LorreRelAppStatusChannelListener) {
                            ((LorreRelAppStatusChannelListener) listener).onMainternance(status);
                        } else {
                            listener.onSuccess(userinfo);
                        }
                    }
                });
            }
        }
    }
}
