/*
 * Keeps the SDK's state in one eagerly built singleton and moves it through a fixed order of
 * steps. First, setup picks an API domain and builds the GraphQL client. Next, doInitialize
 * fetches the project data and marks the instance ready. A login path (guest or user linking) then
 * creates or reuses a member id and signs in to get a token. Sign-in starts a linkings refresh,
 * chat setup, an install referrer check, a push token and flag upload, and device info uploads,
 * and each login path ends by preparing billing for the configured store. Later calls share the
 * fields setting, initializeData, graphQLRequest and store, and results reach callers only through
 * listener callbacks.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import github.nisrulz.easydeviceinfo.ads.EasyAdsMod;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks update the fields of the single instance when they arrive, so a call made
 * before its callback has run still sees the older state.
 */
public class LorreRel {
    /**
     * Built when the class loads, so getInstance never returns null, and the private constructor
     * keeps this the only instance.
     */
    private static final LorreRel ourInstance = new LorreRel();

    /**
     * Starts as NONE and is replaced in setup from the lorrerel_store resource. A NONE result
     * stops setup before any client is built. Its lower-cased name is sent as the store argument
     * of the server calls and picks the branch in billing, the product check, the status checks
     * and openAppStore.
     */
    private LorreRelStoreType store = LorreRelStoreType.NONE;

    /**
     * Set at the start of every setup call, even one that stops early. Resource, preference and
     * toast calls elsewhere read it, so setup has to run before them.
     */
    private Context applicationContext;
    private String projectId;
    /**
     * Becomes true only after doInitialize gets a reply with project, itemlist and config all
     * present. It is set back to false by a full setup and by an initialize failure.
     */
    private boolean isInitialized;
    /**
     * Package-visible copy of the last complete initialize reply. It supplies billing public keys,
     * the item list, the push service id, the app ids for the store links, and the maintenance and
     * update data.
     */
    InitializeQuery.Data initializeData;

    /**
     * Holds the session's member id, token, linkings, config and push flags. It is null until a
     * setup gets past its checks, and clear() swaps in a fresh instance.
     */
    private LorreRelSetting setting;
    /**
     * Null until setup has chosen a domain. executeRequest treats null as not set up and runs its
     * runnable straight away, so that runnable has to check isReady itself.
     */
    private LorreRelGraphQLRequest graphQLRequest;
    /**
     * Built only when the initialize reply carries a non-empty push service id. Every push service
     * call checks it for null before using it.
     */
    private LorreRelNcpRestfulRequest sensRestfulRequest;
    /**
     * Built once by setupBilling for the configured store and reused by later logins. Both
     * onDestroy and setup set it back to null, so the next login builds a new one.
     */
    private LorreRelBillingInterface billingInterface;
    /**
     * Passed to the billing object's constructor in setupBilling and checked by purchase. It has
     * to be set before the login that builds billing.
     */
    LorreRelPurchaseListener purchaseListener;

    /**
     * Built in setup from the application context. Sign-in reads the network type, OS version,
     * model and advertising id from it, and the app status checks read the installed version name
     * and code.
     */
    private LorreRelDeviceInfo deviceInfo;
    /**
     * Kept as a field so the referrer callback can read the details and end the same connection it
     * opened.
     */
    private InstallReferrerClient mReferrerClient;

    /**
     * Optional listener from setup. When it is null, internalCheckAppStatus only logs and skips
     * the maintenance and update checks after initialize.
     */
    private LorreRelAppStatusListener statusListener;

    /**
     * Picks between the beta and regular push URL resources when the push service client is built
     * after initialize, so it has to be set before setup.
     */
    private boolean isBeta;

    /**
     * The single tracked dialog. The show methods refuse to open another while this one is
     * showing, and onActivityResult forwards file chooser results to it.
     */
    private LorreRelWebViewDialog webViewDialog;

    public static LorreRel getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the static instance stays the only one.
     */
    private LorreRel() {

    }

    /**
     * Read only when an initialize succeeds, so a change takes effect on the next setup or retried
     * initialize.
     */
    public void setBeta(boolean beta) {
        isBeta = beta;
    }

    /**
     * Needs a completed setup, because setting is only built there. Before a sign-in it returns
     * whatever a fresh LorreRelSetting holds.
     */
    public String getMemberId() {
        LorreRelLog.v("getMemberId - " + setting.getMemberId());
        return setting.getMemberId();
    }

    /**
     * Returns the token stored by the last successful sign-in, and needs setting from setup just
     * as getMemberId does.
     */
    public String getToken() {
        LorreRelLog.v("getToken");
        return setting.getToken();
    }

    public Context getApplicationContext() { return applicationContext; }

    public LorreRelDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Reads the sandbox flag from the last complete initialize reply, and gives false while no
     * initialize has succeeded.
     */
    public boolean isSandbox() {
        return initializeData == null ? false : initializeData.initialize().sendbox();
    }

    /**
     * Drops billing so a later login builds a new billing object, then shuts down logging.
     */
    public void onDestroy() {
        LorreRelLog.v("onDestroy");

        if(billingInterface != null) {
            billingInterface.onDestroy();
            billingInterface = null;
        }

        LorreRelLog.onDestroy();
    }

    public void onResume(Activity _activity) {

    }

    /**
     * Every result goes to billing when it exists, but only file chooser results go to the web
     * view dialog, and only while one has been created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LorreRelLog.v("onActivityResult - " + requestCode + ", " + resultCode);

        if(billingInterface != null) {
            billingInterface.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == LorreRelWebViewDialog.REQUEST_FILE_CHOOSER && webViewDialog != null) {
            webViewDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True only when a domain was chosen and initialize completed. checkAppStatus calls it inside
     * its runnable to decide whether to contact the server.
     */
    public boolean isReady() {
        return graphQLRequest != null && isInitialized;
    }

    /**
     * There are three cases. With no client, the runnable runs at once. When ready, it also runs
     * at once. When a client exists but initialize has not finished, initialize is retried and the
     * runnable runs once that request answers, whether it succeeds or fails.
     */
    public void executeRequest(Runnable runnable) {
        LorreRelLog.v("executeRequest isInitialized - " + isInitialized + ", " + runnable);

        if(graphQLRequest == null) {
            if (runnable != null) {
                runnable.run();
            }
        } else if(isInitialized) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            doInitialize(runnable);
        }
    }


    /**
     * Sends the initialize query for projectId and the store, then stores the reply and applies
     * its effects. For example, a reply whose config list is null logs "(config)" and leaves
     * isInitialized false, and the check after the branch chain still runs the waiting request
     * once.
     */
    private void doInitialize(Runnable executeWhenAnswered) {
        LorreRelLog.v("doInitialize - " + graphQLRequest);

        // The runnable runs on onFailure and on any result. A result missing result,
        // initialize, project, itemlist or config logs and leaves isInitialized false.
        graphQLRequest.initialize(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<InitializeQuery.Data>() {
            @Override
            public void onSuccess(InitializeQuery.Data result) {
                LorreRelLog.d("check initialize data");

                // Each level is checked in order so that a partial reply never sets isInitialized.
                // In that case initializeData keeps its earlier value.
                if (result == null) {
                    LorreRelLog.e("initialize fail! try again later (result)");
                } else if (result.initialize() == null) {
                    LorreRelLog.e("initialize fail! try again later (initialize)");
                } else if (result.initialize().project() == null) {
                    LorreRelLog.e("initialize fail! try again later (project)");
                } else if (result.initialize().itemlist() == null) {
                    LorreRelLog.e("initialize fail! try again later (itemlist)");
                } else if (result.initialize().config() == null) {
                    LorreRelLog.e("initialize fail! try again later (config)");
                } else {
                    LorreRelLog.d("initialized!");

                    // Set before the later steps, so isReady and the waiting runnable see a ready
                    // instance even when the push setup below throws.
                    isInitialized = true;

                    // A sandbox project shows a long toast that includes the SDK version string.
                    // Any other project switches logging with setExternal instead.
                    if (result.initialize().sendbox()) {
                        Toast.makeText(applicationContext, "개발자 모드가 활성화 되었습니다. " + applicationContext.getResources().getString(R.string.lorrerel_common_version), Toast.LENGTH_LONG).show();
                    } else {
                        LorreRelLog.setExternal();
                    }

                    // Stored before internalCheckAppStatus, which reads this field rather than the
                    // local result.
                    initializeData = result;

                    // Reports maintenance or a needed update to the listener given to setup, if
                    // there is one.
                    internalCheckAppStatus();

                    // Copies the config key/value pairs into setting so getConfig and getConfigs
                    // can read them.
                    setConfig(initializeData.initialize().config());

                    // Push service setup failures are caught here so they cannot stop
                    // executeWhenAnswered from running. The push service client is only created when
                    // the project has a non-empty push service id.
                    try {
                        if (initializeData.initialize().project().ncp() != null && !TextUtils.isEmpty(initializeData.initialize().project().ncp().sens_push_service_id())) {
                            String url = applicationContext.getString(isBeta ? R.string.lorrerel_push_beta_url : R.string.lorrerel_push_url);
                            sensRestfulRequest = new LorreRelNcpRestfulRequest(url, initializeData.initialize().project().ncp(), result.initialize().sendbox());
                        }
                    } catch (Exception e) {
                        LorreRelLog.e("sens error", e);
                    }

                    LorreRelLog.d("executeWhenAnswered - " + executeWhenAnswered);

                    // On the full-success path the waiting request runs here. The check after the
                    // branch chain does not run it again, because isInitialized is now true.
                    if (executeWhenAnswered != null) {
                        executeWhenAnswered.run();
                    }
                }
                // As on failure, a waiting caller gets an answer through isReady.
                if (!isInitialized && executeWhenAnswered != null) {
                    executeWhenAnswered.run();
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                // Network or server failure. The flag is cleared and the waiting request still
                // runs, so it learns the outcome through isReady.
                LorreRelLog.e("initialize fail! try again later. " + error.toJSONString());
                isInitialized = false;
                if (executeWhenAnswered != null) {
                    executeWhenAnswered.run();
                }
            }
        });
    }

    /**
     * Takes the project id from resources and uses the default license server, with no status
     * listener.
     */
    public void setup(@NonNull Context context) {
        setup(context, "", "", null);
    }

    /**
     * Like the one-argument form, but maintenance and update results found after initialize go to
     * _listener.
     */
    public void setup(@NonNull Context context, LorreRelAppStatusListener _listener) {
        setup(context, "", "", _listener);
    }

    /**
     * No status listener, so maintenance and update data from initialize are not reported to
     * anyone.
     */
    public void setup(@NonNull Context context, String _projectId, String _licenseURL) {
        setup(context, _projectId, _licenseURL, null);
    }

    /**
     * Order of the domain choice: a lorrerel_api_url resource starting with "http" wins. Otherwise
     * a domain cached from an earlier license reply is used at once, and the license server is
     * still asked so the cache stays current. An empty project id or a NONE store ends setup with
     * only a toast and a log.
     */
    public void setup(@NonNull Context context, String _projectId, String _licenseURL, LorreRelAppStatusListener _listener) {

        // Stored before anything else, because every later step, including the failure toasts and
        // resource lookups, reads it.
        applicationContext = LorreRelUtils.checkNotNull(context);

        Log.i("version", "LorreRel : " +applicationContext.getResources().getString(R.string.lorrerel_common_version));

        try {
            // Logging is started inside the try, so an exception here is only reported through the
            // final "setup failed" log.
            LorreRelLog.initialize();

            LorreRelLog.v("setup");

            // An explicit id wins, and an empty one falls back to the lorrerel_project_id
            // resource.
            if (TextUtils.isEmpty(_projectId)) {
                _projectId = context.getResources().getString(R.string.lorrerel_project_id);
            }

            // Looked up before the project id check, so store is updated even when setup stops
            // early.
            store = LorreRelStoreType.findByName(context.getResources().getString(R.string.lorrerel_store));

            // Both failure branches only toast and log. Nothing is reset or built, so any client,
            // setting and initialize data from an earlier setup stay in place.
            if (TextUtils.isEmpty(_projectId)) {
                Toast.makeText(context, "setup failed. You must set 'lorrerel_project_id' in build.gradle!", Toast.LENGTH_LONG).show();
                LorreRelLog.e("setup failed. You must set 'lorrerel_project_id' in build.gradle!");
            } else {
                projectId = _projectId;

                if (store == LorreRelStoreType.NONE) {
                    Toast.makeText(context, "setup failed. You must set 'lorrerel_store' in build.gradle! 'google' or 'one'", Toast.LENGTH_LONG).show();
                    LorreRelLog.e("setup failed. You must set 'lorrerel_store' in build.gradle! 'google' or 'one'");
                } else {
                    // Resets the whole session before choosing a domain, so a second setup does
                    // not keep the previous initialize data, billing, push client, listeners or
                    // dialog.
                    isInitialized = false;
                    initializeData = null;
                    billingInterface = null;
                    sensRestfulRequest = null;

                    // A fresh setting drops any earlier member id and token, so a login is needed
                    // again after every setup.
                    setting = new LorreRelSetting();

                    //Setting deviceInfo
                    deviceInfo = new LorreRelDeviceInfo(applicationContext);

                    statusListener = _listener;

                    // Cleared here so the license callback below builds a client only when neither
                    // the resource URL nor the cached domain produced one.
                    graphQLRequest = null;

                    purchaseListener = null;
                    webViewDialog = null;

                    // A value is used only when it starts with "http". It is also written to the
                    // cached domain, so the notice and CS web views and chat use the same base
                    // URL.
                    String graphqlUrl = context.getResources().getString(R.string.lorrerel_api_url);
                    LorreRelLog.i("api url = " + graphqlUrl);


                    if(!TextUtils.isEmpty(graphqlUrl) && graphqlUrl.startsWith("http")) {
                        try {
                            LorreRelLog.d("init to use api url in build.gradle");
                            LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_domain", graphqlUrl);
                            // Initialize runs with no waiting request. Later calls retry it
                            // through executeRequest or purchase if it fails.
                            graphQLRequest = new LorreRelGraphQLRequest(graphqlUrl);

                            doInitialize(null);
                        } catch (Exception e) {
                            LorreRelLog.e("api url was wrong", e);
                        }
                    } else {
                        LorreRelLog.w("api url is wrong. so fetching base url using license server");

                        // The domain saved from an earlier license reply. It is empty on a first
                        // run, which leaves graphQLRequest null until the license server answers.
                        String baseurl = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
                        if (!TextUtils.isEmpty(baseurl)) {
                            // A bad cached domain is only logged, so the license reply below can
                            // still build the client.
                            try {
                                LorreRelLog.d("init to use domain in cache");
                                graphQLRequest = new LorreRelGraphQLRequest(baseurl);

                                doInitialize(null);
                            } catch (Exception e) {
                                LorreRelLog.e("baseurl on cache was wrong. skip for getting to server", e);
                            }
                        }

                        LorreRelLog.d("connect to license server");

                        // An explicit license URL wins over the built-in default server address.
                        String licenseUrl = !TextUtils.isEmpty(_licenseURL) ? _licenseURL : "https://license.lorrerel.ntruss.com";

                        try {
                            // The license server is asked on every setup that reaches this branch,
                            // even when the cached domain already gave a working client, so the
                            // cache is refreshed for next time.
                            LorreRelLicenseRestfulRequest licenseRestfulRequest = new LorreRelLicenseRestfulRequest(licenseUrl, projectId, true);

                            licenseRestfulRequest.get("/config", null, new LorreRelListener<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject obj = new JSONObject(result);

                                        LorreRelLog.d("save/update domain to cache");
                                        // The domain is saved on every successful reply, replacing
                                        // the old one. optString gives an empty string when the
                                        // reply has no domain key.
                                        LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_domain", obj.optString("domain"));

                                        // A client built from the cache is kept for this session,
                                        // and the fresh domain only takes effect from the next
                                        // setup on.
                                        if(graphQLRequest == null) {
                                            LorreRelLog.d("init to use domain in license server");

                                            // If the JSON parse or this constructor throws, the
                                            // error is logged as a license parsing error and
                                            // graphQLRequest stays null.
                                            graphQLRequest = new LorreRelGraphQLRequest(obj.optString("domain"));

                                            doInitialize(null);
                                        }
                                    } catch (Exception e) {
                                        LorreRelLog.e("license parsing error", e);
                                    }
                                }

                                @Override
                                public void onFailure(LorreRelError error) {
                                    // A failure leaves any client built from the cache in place.
                                    // With no cache, the instance stays without a client until the
                                    // next setup.
                                    LorreRelLog.e("license network failure - " + error.toJSONString());
                                }
                            });
                        } catch (Exception e) {
                            LorreRelLog.e("failed to connecting license server", e);
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Any unexpected exception ends setup with only a log. Fields that were already reset
            // stay reset.
            LorreRelLog.e("setup failed", e);
        }
    }

    /**
     * Persists the locale through LorreRelLocale. getLanguage and the maintenance message lookup
     * read it back from there.
     */
    public void setLanguage(@NonNull Locale locale) {
        if(locale != null) {
            LorreRelLog.v("setLanguage - " + locale.getLanguage() + ", " + locale.getCountry());

            LorreRelLocale.setLocale(applicationContext, locale);
        }
    }

    /**
     * Builds a tag such as "ko-KR" from the persisted locale, or just "ko" when it has no country.
     * The device default locale is the fallback when nothing is persisted.
     */
    public String getLanguage() {
        Locale locale = LorreRelLocale.getPersistedData(applicationContext, Locale.getDefault());
        String defaultStringLocale = locale.getLanguage();
        if(!TextUtils.isEmpty(locale.getCountry())) {
            defaultStringLocale += "-" + locale.getCountry();
        }

        return defaultStringLocale;
    }


    /**
     * Asks the server for a new member and passes the id through LorreRelUtils.getGraphQLId before
     * handing it to listener. The caller still has to store the id and sign in.
     */
    private void createMember(LorreRelListener listener) {
        graphQLRequest.createMember(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<CreateMemberMutation.Data>() {
            @Override
            public void onSuccess(CreateMemberMutation.Data result) {
                String id = LorreRelUtils.getGraphQLId(result.createMember().member().id());

                LorreRelLog.i("member id = " + id);

                listener.onSuccess(id);
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Fails with code 2 and no server call when projectId or the member id is empty, so callers
     * set the member id in setting first.
     */
    private void signIn(LorreRelListener listener) {
        if(TextUtils.isEmpty(projectId) || TextUtils.isEmpty(setting.getMemberId())) {
            LorreRelLog.w("project id or member id are empty - " + projectId + ", " + setting.getMemberId());
            listener.onFailure(new LorreRelError(2, "project id or member id are empty - " + projectId + ", " + setting.getMemberId()));
        } else {
            graphQLRequest.signIn(projectId, setting.getMemberId(), store.name().toLowerCase(), new LorreRelNetworkListener<SignInMutation.Data>() {
                @Override
                public void onSuccess(SignInMutation.Data result) {
                    // The token is stored before the follow-up requests start, and this is what
                    // makes isSigned true.
                    setting.setToken(result.signIn().token());

                    //link 정보 수집
                    linkings(null);
                    //Chat Lib
                    LorreRelChat.getInstance().setup(LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", ""));
                    //referrer
                    checkReferrer();

                    // Copies the member's push flags from the reply into setting, then fetches the
                    // push token and sends those flags along with it.
                    sendFCMToken(result.signIn().member());

                    //Setting deviceInfo
                    graphQLRequest.setDeviceInfo(projectId,
                            "android",
                            deviceInfo.getNetworkType(),
                            deviceInfo.getDeviceOSVersion(),
                            deviceInfo.getDeviceModel(),
                            new LorreRelNetworkListener<SetMemberMutation.Data>() {
                                // The reply is ignored, and a failed device info upload does not
                                // affect the sign-in result.
                                @Override
                                public void onSuccess(SetMemberMutation.Data result) {

                                }

                                @Override
                                public void onFailure(LorreRelError error) {

                                }
                            });

                    // Sends the advertising id, or an empty string when the user has opted out of
                    // ad tracking. The upload result is ignored.
                    deviceInfo.getAdid(new EasyAdsMod.AdIdentifierCallback() {
                        @Override
                        public void onSuccess(String adIdentifier, boolean adDonotTrack) {
                            String adid = adDonotTrack ? "" : adIdentifier;
                            graphQLRequest.setAdid(projectId, adid, new LorreRelNetworkListener<SetMemberMutation.Data>() {
                                @Override
                                public void onSuccess(SetMemberMutation.Data result) {

                                }

                                @Override
                                public void onFailure(LorreRelError error) {

                                }
                            });
                        }
                    });

                    // Success is reported as soon as the follow-up requests have started, without
                    // waiting for any of them, and the data argument is always an empty string.
                    listener.onSuccess("");
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        }
    }

    /**
     * Checks connectivity (3001) and sign-in (4) locally before asking the server to delete the
     * member.
     */
    public void doDeleteMember(final String provider, final LorreRelCommonListener listener) {
        LorreRelLog.v("doDeleteMember - " + provider);

        if(!LorreRelUtils.isConnectivity(applicationContext)) {
            listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
        } else {
            if (!this.isSigned()) {
                LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
                listener.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
            } else {
                // The member id is copied before the request because clear() below replaces
                // setting with a fresh LorreRelSetting. After that the id would read as empty, and
                // the push service delete still needs it.
                final String tempMemberId = setting.getMemberId();

                graphQLRequest.deleteMember(projectId, setting.getMemberId(), store.name().toLowerCase(), new LorreRelNetworkListener<DeleteMemberMutation.Data>() {
                    @Override
                    public void onSuccess(DeleteMemberMutation.Data result) {
                        // Clears the local session first. For a guest provider it also wipes the
                        // stored guest member id, so the next guest login creates a new member.
                        clear(true, provider);

                        try {
                            // Removes the deleted member from the push service, using the id saved
                            // before clear. Failures are only logged.
                            if (sensRestfulRequest != null) {
                                String serviceId = initializeData.initialize().project().ncp().sens_push_service_id();
                                sensRestfulRequest.delete("/push/v2/services/" + serviceId + "/users/" + tempMemberId, "", new LorreRelListener<String>() {
                                    @Override
                                    public void onSuccess(String data) {

                                    }

                                    @Override
                                    public void onFailure(LorreRelError error) {
                                        LorreRelLog.w(error.toString());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LorreRelLog.e("sens error", e);
                        }

                        // Success is reported once the server delete succeeds, without waiting for
                        // the push service answer.
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }
        }
    }


    /**
     * Reuses the guest member id stored on this device or creates one. Either way it signs in,
     * saves provider as the last login type, prepares billing and returns the member id.
     */
    public void doGuest(final Activity act, final String provider, final LorreRelListener listener) {
        LorreRelLog.v("doGuest - " + provider);

        if(!LorreRelUtils.isConnectivity(applicationContext)) {
            listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
        } else {
            final String memberId = LorreRelSharedPref.get(applicationContext,
                    "name_gamepotcommon",
                    "key_guestmemberid",
                    "");

            // An empty stored id means this device has no guest member yet.
            if ("".equals(memberId)) {
                LorreRelLog.d("member id is empty. fetching id....");
                createMember(new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String memberid) {
                                // Saved before signing in, so a failed sign-in still leaves the
                                // new id for the next attempt to reuse.
                                LorreRelSharedPref.set(applicationContext, "name_gamepotcommon",
                                        "key_guestmemberid",
                                        memberid);

                                setting.setMemberId(memberid);

                                signIn(new LorreRelListener<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", provider);
                                        setupBilling(act);

                                        listener.onSuccess(setting.getMemberId());
                                    }

                                    @Override
                                    public void onFailure(LorreRelError error) {
                                        listener.onFailure(error);
                                    }
                                });
                            }

                        @Override
                        public void onFailure (LorreRelError error){
                                listener.onFailure(error);
                            }
                        });
                } else {
                LorreRelLog.d("member id = " + memberId);

                // The stored id must be in setting before signIn, which reads it from there.
                setting.setMemberId(memberId);

                signIn(new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", provider);

                        // Billing is prepared only after a successful sign-in, and it needs the
                        // initialize data for the store's public key.
                        setupBilling(act);

                        listener.onSuccess(setting.getMemberId());
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        // A 406 is treated as a stale stored member id. The guest data is wiped
                        // and doGuest runs again, which now takes the create path. That path
                        // passes any sign-in failure straight to listener, so the retry happens
                        // only once.
                        if (error != null && error.getCode() == 406) {
                            LorreRelLog.d("memberid incorrect. so delete and create memberid");
                            // With isDeleteMember true and the guest provider, clear empties the
                            // whole name_gamepotcommon preference set, including the stored guest
                            // id.
                            clear(true, "guest");

                            doGuest(act, provider, listener);
                        } else {
                            listener.onFailure(error);
                        }
                    }
                });
            }
        }
    }


    /**
     * Looks up the member already linked to linkedId under provider. If there is one, it signs in
     * as that member. Otherwise it creates a member, signs in and links linkedId to it. Both paths
     * end by saving the last login type and preparing billing.
     */
    public void doLinkingByUser(final Activity act, String linkedId, final String provider, final LorreRelListener listener) {
        LorreRelLog.v("doLinkingByUser - " + linkedId + ", " + provider);

        if(!LorreRelUtils.isConnectivity(applicationContext)) {
            listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
        } else {
            graphQLRequest.linkingByUser(projectId, linkedId, provider, new LorreRelNetworkListener<LinkingByUserQuery.Data>() {
                @Override
                public void onSuccess(LinkingByUserQuery.Data result) {
                    // A null linkingByUser means no member has this linked id yet, which leads to
                    // the create-and-link path below.
                    if (result.linkingByUser() != null) {
                        setting.setMemberId(LorreRelUtils.getGraphQLId(result.linkingByUser().member_id().id()));

                        signIn(new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String data) {
                                LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", provider);
                                setupBilling(act);

                                listener.onSuccess(setting.getMemberId());
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                listener.onFailure(error);
                            }
                        });
                    } else {
                        createMember(new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String memberid) {
                                setting.setMemberId(memberid);

                                signIn(new LorreRelListener<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // Linking runs only after sign-in, because doCreateLinking
                                        // sends the member id held in setting and the member must
                                        // exist by then.
                                        doCreateLinking(linkedId, "", provider, new LorreRelListener<String>() {
                                            @Override
                                            public void onSuccess(String data) {
                                                LorreRelSharedPref.set(applicationContext, "name_gamepotcommon", "key_lastlogintype", provider);
                                                setupBilling(act);
                                                listener.onSuccess(setting.getMemberId());
                                            }

                                            @Override
                                            public void onFailure(LorreRelError error) {
                                                listener.onFailure(error);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(LorreRelError error) {
                                        listener.onFailure(error);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                listener.onFailure(error);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        }
    }


    /**
     * Links linkedId to the member currently in setting, so a prior sign-in is needed. Being
     * offline fails with 4002, and an empty server answer fails with 4001.
     */
    public void doCreateLinking(final String linkedId, String data, String provider, final LorreRelListener listener) {
        LorreRelLog.v("doCreateLinking - " + linkedId + ", " + provider);

        if(!LorreRelUtils.isConnectivity(applicationContext)) {
            listener.onFailure(new LorreRelError(4002, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
        } else {
            graphQLRequest.createLinking(projectId, setting.getMemberId(), linkedId, data, provider, new LorreRelNetworkListener<CreateLinkingMutation.Data>() {
                @Override
                public void onSuccess(CreateLinkingMutation.Data result) {
                    if(result.createLinking() == null) {
                        listener.onFailure(new LorreRelError(4001, "something wrong. look at the logcat"));
                    } else {
                        // Success is reported only after the linkings list is refreshed. If the
                        // refresh fails, a warning is logged and listener receives that failure.
                        linkings(new LorreRelCommonListener() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess(LorreRelUtils.getStringByRes(applicationContext, R.string.createlinking_success));
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                LorreRelLog.w(error.getMessage());
                                listener.onFailure(error);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        }
    }

    /**
     * Removes a linking by id. Being offline gives 4002, an empty answer gives 4001, and on
     * success listener receives the refreshed linkings list from setting rather than a message.
     */
    public void doDeleteLinking(final String linkedId, final LorreRelListener listener) {
        LorreRelLog.v("doDeleteLinking - " + linkedId);

        if(!LorreRelUtils.isConnectivity(applicationContext)) {
            listener.onFailure(new LorreRelError(4002, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
        } else {
            graphQLRequest.deleteLinking(projectId, linkedId, new LorreRelNetworkListener<DeleteLinkingMutation.Data>() {
                @Override
                public void onSuccess(DeleteLinkingMutation.Data result) {
                    if(result.deleteLinking() == null) {
                        listener.onFailure(new LorreRelError(4001, "something wrong. look at the logcat"));
                    } else {
                        linkings(new LorreRelCommonListener() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess(setting.getLinkings());
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                LorreRelLog.w(error.getMessage());
                                listener.onFailure(error);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        }
    }


    /**
     * Signed in means setting exists and both the member id and token are non-empty. clear() and a
     * new setup end this state.
     */
    public boolean isSigned() {
        return setting != null && !TextUtils.isEmpty(setting.getMemberId()) && !TextUtils.isEmpty(setting.getToken());
    }

    /**
     * A deleted guest loses the whole common preference set. In every other case only the last
     * login type is removed, so a guest's stored member id survives a logout.
     */
    private void clear(boolean isDeleteMember, String _provider) {
        if(isDeleteMember && "guest".equals(_provider)) {
            LorreRelLog.i("guest & deleteMember");
            LorreRelSharedPref.clear(applicationContext, "name_gamepotcommon");
        } else {
            LorreRelSharedPref.remove(applicationContext, "name_gamepotcommon", "key_lastlogintype");
        }

        // A fresh LorreRelSetting drops member id, token, linkings, config and push flags together.
        setting = null;
        // Replacing the object drops the member id, token, linkings, config and push flags
        // together.
        setting = new LorreRelSetting();
    }

    /**
     * Signs out on the server and clears local state only after that succeeds. A failed sign-out
     * keeps the session.
     */
    public void doLogout(final String _provider, @NonNull final LorreRelCommonListener listener) {
        LorreRelLog.v("doLogout - " + _provider);

        if(!LorreRelUtils.isConnectivity(applicationContext)) {
            listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)));
        } else {
            if (!this.isSigned()) {
                LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
                listener.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
            } else {
                graphQLRequest.signOut(projectId, setting.getMemberId(), store.name().toLowerCase(), new LorreRelNetworkListener<SignOutMutation.Data>() {
                    @Override
                    public void onSuccess(SignOutMutation.Data result) {
                        // Passing false keeps a stored guest member id, so the next doGuest signs
                        // in as the same member.
                        clear(false, _provider);
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }
        }
    }

    /**
     * Flattens the config list into one JSON object. A duplicate key keeps the last value, and a
     * pair that JSONObject.put rejects is logged and skipped.
     */
    private void setConfig(List<InitializeQuery.Config> config) {
        if(config == null) {
            LorreRelLog.w("config is null");
        } else {
            JSONObject configs = new JSONObject();
            for(InitializeQuery.Config item : config) {
                try {
                    configs.put(item.key(), item.value());
                } catch (JSONException e) {
                    LorreRelLog.e("config refact error", e);
                }
            }

            LorreRelLog.d(configs.toString());

            setting.setConfig(configs);
        }
    }

    /**
     * Returns true at the first stored linking with this provider. It returns false when none
     * matches or when linkings were never loaded.
     */
    public boolean doLinked(String type) {
        LorreRelLog.v("doLinked - " + type);

        if(setting == null || setting.getLinkings() == null) {
            LorreRelLog.e(LorreRelUtils.getStringByRes(applicationContext, R.string.links_not_exist));
        } else {
            for (LinkingsQuery.Edge edge : setting.getLinkings()) {
                if (edge.node().provider().equals(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the node id of the first linking with this provider, or an empty string when none
     * matches or linkings were never loaded.
     */
    public String doGetLinkedId(String type) {
        LorreRelLog.v("getLinkedId - " + type);

        if(setting == null || setting.getLinkings() == null) {
            LorreRelLog.e(LorreRelUtils.getStringByRes(applicationContext, R.string.links_not_exist));
        } else {
            for (LinkingsQuery.Edge edge : setting.getLinkings()) {
                if (edge.node().provider().equals(type)) {
                    return edge.node().id();
                }
            }
        }

        return "";
    }

    /**
     * Replaces the stored linkings with the server's list. With a null listener, a failure is only
     * logged as a warning.
     */
    private void linkings(final LorreRelCommonListener listener) {
        graphQLRequest.linkings(new LorreRelNetworkListener<LinkingsQuery.Data>() {
            @Override
            public void onSuccess(LinkingsQuery.Data result) {
                setting.setLinkings(result.linkings().edges());

                if(listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                if(listener != null) {
                    listener.onFailure(error);
                } else {
                    LorreRelLog.w(error.getMessage());
                }
            }
        });
    }


    /**
     * Returns an empty string for an empty key, a key that is not present, or when no config was
     * stored.
     */
    public String getConfig(String key) {
        LorreRelLog.v("getConfig - " + key);

        if (setting == null || setting.getConfig() == null || TextUtils.isEmpty(key)) {
            return "";
        } else {
            return setting.getConfig().optString(key);
        }
    }

    /**
     * Returns a new empty object when nothing is stored, so callers never get null.
     */
    public JSONObject getConfigs() {
        LorreRelLog.v("getConfigs");

        if (setting == null || setting.getConfig() == null) {
            return new JSONObject();
        } else {
            return setting.getConfig();
        }
    }


    /**
     * Must be set before the first login, because setupBilling passes the current listener when it
     * builds the billing object, and purchase does nothing but log without one.
     */
    public void setPurchaseListener(LorreRelPurchaseListener _listener) {
        this.purchaseListener = _listener;
    }

    /**
     * Builds billing once for the configured store, using that store's public key from the
     * initialize data. Later calls only query purchases again. An empty key only logs and leaves
     * billing null. Missing initialize data raises an exception here, which is logged as a setup
     * error.
     */
    private void setupBilling(Activity act) {
        LorreRelLog.v("setupBilling - " + store.name());

        if(billingInterface != null) {
            LorreRelLog.i("billing already set. so just check queryPurchases!");

            billingInterface.queryPurchases();
        } else {
            try {
                switch (store) {
                    case GOOGLE:
                        String googleKey = initializeData.initialize().project().public_key().google();
                        if (TextUtils.isEmpty(googleKey)) {
                            LorreRelLog.w("publickey of store is empty.");
                        } else {
                            billingInterface = new LorreRelBillingGoogle(act, googleKey, this.purchaseListener);
                        }

                        break;

                    case ONE:
                        String oneKey = initializeData.initialize().project().public_key().one();
                        if (TextUtils.isEmpty(oneKey)) {
                            LorreRelLog.w("publickey of store is empty.");
                        } else {
                            billingInterface = new LorreRelBillingOnestore(act, oneKey, this.purchaseListener);
                        }
                        break;

                    default:
                        LorreRelLog.e("store is wrong! " + store.name());
                        break;
                }
            } catch(Exception e) {
                LorreRelLog.e("setupBilling error", e);
            }
        }
    }

    /**
     * Null until a login has built billing.
     */
    @Nullable
    public LorreRelPurchaseDetailList getPurchaseDetailList() {

        LorreRelLog.v("getPurchaseDetailList");

        return billingInterface == null ? null : billingInterface.getDetails();

    }

    /**
     * Same as the two-argument purchase with empty user data.
     */
    @UiThread
    public void purchase(@NonNull final String productId) {
        LorreRelLog.v("purchase - " + productId);

        LorreRelUtils.runningOnUiThread();

        purchase(productId, "");
    }

    /**
     * The checks run in this order: listener set, initialized, signed in, product id non-empty,
     * product id in the store's item list, then billing present. For example, before initialize
     * has finished the listener gets 3001 and initialize is retried in the background, so a later
     * call can go through.
     */
    @UiThread
    public void purchase(@NonNull final String productId, String userData) {
        LorreRelLog.v("purchase - " + productId + ", " + userData);

        LorreRelUtils.runningOnUiThread();

        if(purchaseListener == null) {
            LorreRelLog.e("Not set listener. Put the setPurchaseListener api in onCreate in Activity");
        } else {
            if (!isInitialized) {
                if (purchaseListener != null) {
                    purchaseListener.onFailure(
                            new LorreRelError(3001,
                                    LorreRelUtils.getStringByRes(applicationContext, R.string.common_check_network)
                            )
                    );
                }

                // The retry's result is not waited for, so the caller has to call purchase again.
                doInitialize(null);
            } else {
                if (!this.isSigned()) {
                    LorreRelLog.w("token or member id are empty - " + setting.getToken() + ", " + setting.getMemberId());
                    if (purchaseListener != null) {
                        purchaseListener.onFailure(new LorreRelError(4, LorreRelUtils.getStringByRes(applicationContext, R.string.common_not_login)));
                    }
                } else {
                    if (TextUtils.isEmpty(productId)) {
                        if (purchaseListener != null) {
                            purchaseListener.onFailure(new LorreRelError(5001, "productId is not empty!"));
                        }
                    } else if (!validateProductId(productId)) {
                        LorreRelLog.w("productid was wrong!");
                        if (purchaseListener != null) {
                            purchaseListener.onFailure(new LorreRelError(5002, "productid was wrong!"));
                        }
                    } else {
                        // With no billing object, because there was no public key or no login has
                        // run, the purchase does nothing and no callback fires.
                        if (billingInterface != null) {
                            billingInterface.purchase(productId, userData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the id up in the current store's item list from the initialize data. It returns false
     * before any initialize data exists and for any store other than GOOGLE or ONE.
     */
    private boolean validateProductId(String productid) {
        boolean bFound = false;

        if(initializeData != null) {
            LorreRelLog.d("validateProductId");

            switch (store) {
                case GOOGLE:
                    for (InitializeQuery.Google item : initializeData.initialize().itemlist().google()) {
                        if (item.store_item_id().equals(productid)) {
                            bFound = true;
                            break;
                        }
                    }
                    break;
                case ONE:
                    for (InitializeQuery.One item : initializeData.initialize().itemlist().one()) {
                        if (item.store_item_id().equals(productid)) {
                            bFound = true;
                            break;
                        }
                    }
                default:
                    break;
            }
        }

        return bFound;
    }


    /**
     * Reports a finished store purchase to the server with the store name and the lower-cased
     * payment type. The listener gets an empty string on success, and a client from setup is
     * needed.
     */
    public void doPurchase(LorreRelPaymentType paymentType,
                           String orderid,
                           String signature,
                           String itemid,
                           String receipt,
                           String country,
                           String currency,
                           double price,
                           String userdata,
                           @NonNull final LorreRelListener listener) {
        LorreRelLog.v("doPurchase - " + paymentType.name().toLowerCase() + ", " + orderid + ", " + signature + ", " + itemid + ", " + receipt + ", " + country + ", " + currency + ", " + price);

        graphQLRequest.createPurchase(
                projectId,
                orderid,
                receipt,
                signature,
                itemid,
                store.name().toLowerCase(),
                country,
                paymentType.name().toLowerCase(),
                currency,
                price,
                userdata,
                new LorreRelNetworkListener<CreatePurchaseMutation.Data>() {
                    @Override
                    public void onSuccess(CreatePurchaseMutation.Data result) {
                        listener.onSuccess("");
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
    }


    /**
     * Redeems the coupon for this project. The listener gets a fixed success message or the server
     * error.
     */
    public void coupon(String couponNo, @NonNull final LorreRelListener listener) {
        LorreRelLog.v("coupon - " + couponNo);

        // Like every other server call, this needs a finished setup.
        if (graphQLRequest == null) {
            // Code 1 is the same not-set-up error that checkAppStatus reports.
            listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(applicationContext, R.string.common_fail_setup)));
            return;
        }

        graphQLRequest.useCoupon(couponNo, projectId, new LorreRelNetworkListener<UseCouponMutation.Data>() {
            @Override
            public void onSuccess(UseCouponMutation.Data result) {
                if(listener != null) {
                    listener.onSuccess("쿠폰 사용을 성공했습니다.");
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                if(listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    public JSONObject getPushStatus() {
        LorreRelLog.v("getPushStatus");

        // The keys enable, night and ad hold the flags cached in setting, not values freshly read
        // from the server.
        final JSONObject obj = new JSONObject();

        try {
            obj.put("enable", getPushEnable());
            obj.put("night", getNightPushEnable());
            obj.put("ad", getAdPushEnable());

        } catch (JSONException e) {
            LorreRelLog.w("getPushStatus parsing was error");
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Needs setting from setup, and returns the last value this session knows.
     */
    public boolean getPushEnable() {
        LorreRelLog.v("getPushEnable");

        return setting.isPushEnable();
    }

    public boolean getNightPushEnable() {
        LorreRelLog.v("getNightPushEnable");

        return setting.isNightPushEnable();
    }

    public boolean getAdPushEnable() {
        LorreRelLog.v("getAdPushEnable");

        return setting.isAdPushEnable();
    }

    /**
     * Changes one flag and sends it along with the other two cached flags, because the full update
     * always takes all three. The same holds for the night and ad variants below.
     */
    public void setPushEnable(boolean _isPushEnable, @Nullable LorreRelCommonListener listener) {
        LorreRelLog.v("setPushEnable - " + _isPushEnable);

        setPushEnable(_isPushEnable, getNightPushEnable(), getAdPushEnable(), listener);
    }

    public void setNightPushEnable(boolean _isNightPushEnable, @Nullable LorreRelCommonListener listener) {
        LorreRelLog.v("setNightPushEnable - " + _isNightPushEnable);

        setPushEnable(getPushEnable(), _isNightPushEnable, getAdPushEnable(), listener);
    }

    public void setAdPushEnable(boolean _isAdPushEnable, @Nullable LorreRelCommonListener listener) {
        LorreRelLog.v("setAdPushEnable - " + _isAdPushEnable);

        setPushEnable(getPushEnable(), getNightPushEnable(), _isAdPushEnable, listener);
    }

    /**
     * With a push token, it updates topic subscriptions and sends the flags to the server and the
     * push service. Without one, it only stores the flags locally and reports success. While
     * setting is null it does nothing, and no callback fires.
     */
    public void setPushEnable(boolean _isPushEnable, boolean _isNightPushEnable, boolean _isAdPushEnable, @Nullable final LorreRelCommonListener listener) {
        if(setting != null) {
            LorreRelLog.v("setPushEnable - " + _isPushEnable + ", " + _isNightPushEnable + ", " + _isAdPushEnable + ", " + setting.getPushToken());

            if (!TextUtils.isEmpty(setting.getPushToken())) {
                try {
                    // The night topic follows its flag only while push is on. Turning push off
                    // leaves both topics, and the ad flag has no topic, so it only goes to the
                    // servers.
                    if (_isPushEnable) {
                        FirebaseMessaging.getInstance().subscribeToTopic("push");

                        if (_isNightPushEnable) {
                            FirebaseMessaging.getInstance().subscribeToTopic("nightpush");
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("nightpush");
                        }
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("push");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("nightpush");
                    }
                } catch (Exception e) {
                    LorreRelLog.e("setPushEnable error", e);
                }

                // Local flags are updated from the server's reply rather than the arguments, so
                // the stored values reflect what the server kept.
                graphQLRequest.setPushEnable(projectId, setting.getPushToken(), _isPushEnable, _isNightPushEnable, _isAdPushEnable, new LorreRelNetworkListener<SetMemberMutation.Data>() {
                    @Override
                    public void onSuccess(SetMemberMutation.Data result) {
                        if(result != null) {
                            try {
                                setting.setPushEnable(result.setMember().member().push());
                                setting.setNightPushEnable(result.setMember().member().night());
                                setting.setAdPushEnable(result.setMember().member().ad());
                            } catch(Exception e) {
                                // A reply without member data leaves the local flags unchanged and
                                // still reports success.
                                LorreRelLog.w("not set push status. so ignored.");
                            }
                        }

                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });

                try {
                    if (sensRestfulRequest != null) {
                        // Registers or updates this device with the push service, sending the
                        // three flags as agreements. Failures are only logged and never reach
                        // listener.
                        final JSONObject body = new JSONObject();
                        String serviceId = initializeData.initialize().project().ncp().sens_push_service_id();

                        body.put("userId", getMemberId());
                        body.put("deviceType", "GCM");
                        body.put("deviceToken", setting.getPushToken());
                        body.put("channelName", "android");
                        body.put("isNotificationAgreement", _isPushEnable);
                        body.put("isAdAgreement", _isAdPushEnable);
                        body.put("isNightAdAgreement", _isNightPushEnable);

                        sensRestfulRequest.post("/push/v2/services/" + serviceId + "/users", body.toString(), new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                LorreRelLog.w(error.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    LorreRelLog.e("sens error", e);
                }
            } else {
                // Without a token the flags are only kept locally. sendFCMToken sends them once a
                // token arrives.
                LorreRelLog.w("FCM token not set. ignored...");
                setting.setPushEnable(_isPushEnable);
                setting.setNightPushEnable(_isNightPushEnable);
                setting.setAdPushEnable(_isAdPushEnable);

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    }


    /**
     * Takes the push flags from the sign-in reply when there is one, then asks for the instance
     * token. When the token arrives it is saved and setPushEnable sends the current flags, so the
     * topics and servers match the sign-in values.
     */
    private void sendFCMToken(@Nullable SignInMutation.Member member) {
        if(member != null) {
            try {
                setting.setPushEnable(member.push());
                setting.setNightPushEnable(member.night());
                setting.setAdPushEnable(member.ad());
            } catch(Exception e) {
                LorreRelLog.w("not set push status. so ignored.");
            }
        }

        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            LorreRelLog.d("FCM Token = " + newToken);

                            setting.setPushToken(newToken);
                            setPushEnable(setting.isPushEnable(), setting.isNightPushEnable(), setting.isAdPushEnable(), null);
                        }
                    });
        } catch(Exception e) {
            LorreRelLog.e("Getting FCM token error. Did you set Firebase?", e);
        }
    }



    /**
     * The referrer is read and logged, and the flag is set only after the details were read.
     * Connection failures leave the flag unset, so the next sign-in tries again.
     */
    private void checkReferrer() {
        if(LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_sent_referrer", false)) {
            LorreRelLog.v("Already sent the install referrer... will be ignored.");
        } else {
            try {
                mReferrerClient = InstallReferrerClient.newBuilder(applicationContext).build();
                mReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Only the three listed codes are handled. Any other code skips to
                        // endConnection without logging.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established
                                try {
                                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                    String installReferrer = response.getInstallReferrer();
                                    long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                                    long installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();

                                    LorreRelLog.i("get referrer - " + installReferrer + ", " + referrerClickTimestampSeconds + ", " + installBeginTimestampSeconds);

                                    LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_sent_referrer", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                // API not available on the current Play Store app
                                LorreRelLog.e("install referrer was failed - InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                // Connection could not be established
                                LorreRelLog.e("install referrer was failed - InstallReferrerResponse.SERVICE_UNAVAILABLE");
                                break;
                        }
                        // The connection is ended after every handled or unhandled code, so each
                        // attempt holds it only for this callback.
                        mReferrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        LorreRelLog.e("install referrer was failed - onInstallReferrerServiceDisconnected");
                    }
                });
            } catch(Exception ex) {
                LorreRelLog.e("mReferrerClient startConnection fail", ex);
            }
        }
    }

    /**
     * Runs after each successful initialize, using its data. Maintenance for this store is checked
     * first, and if found it returns before the update check. Otherwise an update is reported when
     * the installed version needs one.
     */
    private void internalCheckAppStatus() {
        LorreRelLog.v("internalCheckAppStatus - " + statusListener);

        if (statusListener == null || initializeData == null) {
            LorreRelLog.w("statusListener or initializeData is null. ignored!");
        } else {
            if(initializeData.initialize().maintenance() != null) {
                InitializeQuery.Store maintenanceStore = initializeData.initialize().maintenance().store();
                if(maintenanceStore != null) {
                    boolean bFound = false;
                    switch (this.store) {
                        case GOOGLE:
                            // A store is under maintenance only when its value is exactly "1". An
                            // empty string or any other value means no maintenance.
                            if (!TextUtils.isEmpty(maintenanceStore.google()) && maintenanceStore.google().equals("1")) {
                                bFound = true;
                            }
                            break;
                        case ONE:
                            if (!TextUtils.isEmpty(maintenanceStore.one()) && maintenanceStore.one().equals("1")) {
                                bFound = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if (bFound) {
                        // The English text is the default. In the loop, the last message whose
                        // lang equals the persisted language wins.
                        String message = "Checking the game.";

                        String language = LorreRelLocale.getPersistedData(applicationContext, Locale.getDefault()).getLanguage();
                        LorreRelLog.d("language - " + language);

                        for (InitializeQuery.Message item : initializeData.initialize().maintenance().message()) {
                            if (item.lang().equals(language)) {
                                message = item.value();
                            }
                        }

                        LorreRelAppStatus status = new LorreRelAppStatus(message, initializeData.initialize().maintenance().url());

                        statusListener.onMainternance(status);

                        return;
                    }
                }
            }

            if(initializeData.initialize().update() != null) {
                String updateStore = initializeData.initialize().update().store_id();

                //업데이트 같은 경우 stroe 값이 empty 스토어도 있고, google, one 도 있고 이런 데이터가 있다.
                //하여 해당 검증은 무시함
                if(updateStore != null && (updateStore.equals("") || LorreRelStoreType.findByName(updateStore) == this.store)) {
                    int currentVersionCode = -1;
                    int updateVersionCode = -1;
                    String message = String.format("최신버전(%s)이 존재합니다.\n스토어에서 업데이트 해주세요.", initializeData.initialize().update().version());

                    try {
                        // -1 marks a value that did not parse. If either code is -1, the check
                        // switches to comparing version names below.
                        currentVersionCode = Integer.parseInt(deviceInfo.getAppVersionCode());
                    } catch (Exception e) {
                        LorreRelLog.e("deviceInfo.getAppVersionCode() is wrong!", e);
                    }

                    try {
                        updateVersionCode = Integer.parseInt(initializeData.initialize().update().version_code());
                    } catch (Exception e) {
                        LorreRelLog.e("initializeData.initialize().update().version_code() is wrong!", e);
                    }

                    //버전코드가 정상 파싱된 경우 version_code 로 검증을 하고 아닌 경우 version 검증을 수행한다.
                    if(currentVersionCode != -1 && updateVersionCode != -1) {
                        LorreRelLog.d("check version code");

                        // For example, installed 12 against required 15 reports an update, while
                        // 15 against 15 or 16 against 15 reports nothing.
                        if (currentVersionCode < updateVersionCode) {
                            LorreRelAppStatus status = new LorreRelAppStatus(message, deviceInfo.getAppVersion(), initializeData.initialize().update().version(), currentVersionCode, updateVersionCode);

                            statusListener.onNeedUpdate(status);
                        }
                    } else {
                        // The fallback only checks whether the names differ, so an installed
                        // version newer than the server's is also reported as needing an update.
                        if (!deviceInfo.getAppVersion().equals(initializeData.initialize().update().version())) {
                            LorreRelLog.d("check version name");

                            LorreRelAppStatus status = new LorreRelAppStatus(message, deviceInfo.getAppVersion(), initializeData.initialize().update().version(), currentVersionCode, updateVersionCode);

                            statusListener.onNeedUpdate(status);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same maintenance and update checks as internalCheckAppStatus, but against a fresh
     * server query and reports to listener. The listener also gets onSuccess when neither case
     * applies. The call goes through executeRequest, so initialize is retried first when needed.
     */
    public void checkAppStatus(@NonNull final LorreRelAppStatusResultListener listener) {
        Runnable checkAppStatusRequest = new Runnable() {
            @Override
            public void run() {
                LorreRelLog.v("checkAppStatus - " + listener);

                // Checked inside the runnable so it sees the state after a retried initialize.
                // Code 1 means setup or initialize did not finish.
                if(!LorreRel.getInstance().isReady()) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                } else if(listener == null) {
                    LorreRelLog.w("statusListener is null. ignored!");
                } else {
                    graphQLRequest.checkAppStatus(projectId, store.name().toLowerCase(), new LorreRelNetworkListener<CheckAppStatusQuery.Data>() {
                        @Override
                        public void onSuccess(CheckAppStatusQuery.Data result) {
                            if(result.maintenanceApp() != null) {
                                CheckAppStatusQuery.Store maintenanceStore = result.maintenanceApp().store();
                                if(maintenanceStore != null) {
                                    boolean bFound = false;
                                    switch (LorreRel.this.store) {
                                        case GOOGLE:
                                            if (!TextUtils.isEmpty(maintenanceStore.google()) && maintenanceStore.google().equals("1")) {
                                                bFound = true;
                                            }
                                            break;
                                        case ONE:
                                            if (!TextUtils.isEmpty(maintenanceStore.one()) && maintenanceStore.one().equals("1")) {
                                                bFound = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    if (bFound) {
                                        String message = "Checking the game.";

                                        String language = LorreRelLocale.getPersistedData(applicationContext, Locale.getDefault()).getLanguage();
                                        LorreRelLog.d("language - " + language);

                                        for (CheckAppStatusQuery.Message item : result.maintenanceApp().message()) {
                                            if (item.lang().equals(language)) {
                                                message = item.value();
                                            }
                                        }

                                        LorreRelAppStatus status = new LorreRelAppStatus(message, result.maintenanceApp().url());

                                        listener.onMainternance(status);

                                        return;
                                    }
                                }
                            }

                            if(result.updateApp() != null) {
                                String updateStore = result.updateApp().store_id();
                                //업데이트 같은 경우 stroe 값이 empty 스토어도 있고, google, one 도 있고 이런 데이터가 있다.
                                //하여 해당 검증은 무시함
                                if(updateStore != null && (updateStore.equals("") || LorreRelStoreType.findByName(updateStore) == LorreRel.this.store)) {
                                    int currentVersionCode = -1;
                                    int updateVersionCode = -1;
                                    String message = String.format("최신버전(%s)이 존재합니다.\n스토어에서 업데이트 해주세요.", result.updateApp().version());

                                    try {
                                        currentVersionCode = Integer.parseInt(deviceInfo.getAppVersionCode());
                                    } catch (Exception e) {
                                        LorreRelLog.e("deviceInfo.getAppVersionCode() is wrong!", e);
                                    }

                                    try {
                                        updateVersionCode = Integer.parseInt(result.updateApp().version_code());
                                    } catch (Exception e) {
                                        LorreRelLog.e("initializeData.initialize().update().version_code() is wrong!", e);
                                    }

                                    //버전코드가 정상 파싱된 경우 version_code 로 검증을 하고 아닌 경우 version 검증을 수행한다.
                                    if(currentVersionCode != -1 && updateVersionCode != -1) {
                                        LorreRelLog.d("check version code");

                                        if (currentVersionCode < updateVersionCode) {
                                            LorreRelAppStatus status = new LorreRelAppStatus(message, deviceInfo.getAppVersion(), result.updateApp().version(), currentVersionCode, updateVersionCode);

                                            listener.onNeedUpdate(status);

                                            // Each reported status returns here, so onSuccess
                                            // below runs only when nothing was found.
                                            return;
                                        }
                                    } else {
                                        if (!deviceInfo.getAppVersion().equals(result.updateApp().version())) {
                                            LorreRelLog.d("check version name");

                                            LorreRelAppStatus status = new LorreRelAppStatus(message, deviceInfo.getAppVersion(), result.updateApp().version(), currentVersionCode, updateVersionCode);

                                            listener.onNeedUpdate(status);

                                            return;
                                        }
                                    }
                                }
                            }

                            listener.onSuccess();
                        }

                        @Override
                        public void onFailure(LorreRelError error) {
                            LorreRelLog.w(error.toString());

                            // Network and server errors go straight to listener after a warning
                            // log.
                            listener.onFailure(error);
                        }
                    });
                }
            }
        };

        LorreRel.getInstance().executeRequest(checkAppStatusRequest);
    }

    /**
     * Alert Dialog 형태로 보여줍니다.
     * @param _activity Activity
     * @param status LorreRelAppStatus
     * @param listener LorreRelAppCloseListener
     */
    public void showAppStatusPopup(@NonNull final Activity _activity, @NonNull final LorreRelAppStatus status, @NonNull final LorreRelAppCloseListener listener) {
        // Builds a dialog that cannot be cancelled, with a close button that calls onClose. Update
        // statuses add a store button and maintenance statuses with a URL add a details button,
        // and both of these also call onClose. If building or showing fails, the message is shown
        // as a toast and listener is not called.
        LorreRelLog.v("showAppStatusPopup - " + status.toString());

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setCancelable(false);
            builder.setMessage(status.getMessage());
            builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
            switch (status.getType()) {
                case NEEDUPDATE:
                    builder.setPositiveButton("스토어로 이동", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LorreRel.getInstance().openAppStore(_activity);

                            if (listener != null) {
                                listener.onClose();
                            }
                        }
                    });
                    break;

                case MAINTENANCE:
                    if (!TextUtils.isEmpty(status.getUrl())) {
                        builder.setPositiveButton("자세히보기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // Opens the URL in whatever app handles ACTION_VIEW. A failure
                                    // is only logged, and onClose still runs.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.getUrl()));
                                    _activity.startActivity(intent);
                                } catch (Exception e) {
                                    LorreRelLog.e("maintenance detail url error", e);
                                }

                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(_activity, status.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 스토어로 이동
     * @param _activity
     */
    public void openAppStore(Activity _activity) {
        // Needs a successful initialize, because the app ids come from initializeData. Any
        // failure, including a missing store app, is printed and ignored. A NONE store does
        // nothing.
        try {
            switch (store) {
                case GOOGLE:
                    Uri uri = Uri.parse("market://details?id=" + initializeData.initialize().project().app_id().google());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _activity.startActivity(intent);
                    break;

                case ONE:
                    // First tries an explicit intent to the ONE store client app. If starting it
                    // fails, it falls back to a plain ACTION_VIEW product URI built from the ONE
                    // app id.
                    try {
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                        intent.setAction("COLLAB_ACTION");
                        intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + initializeData.initialize().project().app_id().one() + "/0").getBytes());
                        intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                        _activity.startActivity(intent);
                    } catch (Exception e) {
                        uri = Uri.parse("onestore://common/product/" + initializeData.initialize().project().app_id().one());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        _activity.startActivity(intent);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @UiThread
    public void showWebView(Activity _activity, String url) {
        // A normal dialog without a back button.
        showWebView(_activity, url, false);
    }

    @UiThread
    public void showWebView(Activity _activity, String url, boolean hasBackButton) {
        LorreRelLog.v("showWebView - " + url + ", " + hasBackButton);

        // Checks it is on the UI thread before touching the dialog.
        LorreRelUtils.runningOnUiThread();

        // Only one dialog at a time. A request while one is showing is only logged.
        if (webViewDialog != null && webViewDialog.isShowing()) {
            LorreRelLog.i("showWebView is Showing");
        } else {
            webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(), hasBackButton ? LorreRelWebViewDialog.TYPE.NORMALWITHBACK : LorreRelWebViewDialog.TYPE.NORMAL, url);
            webViewDialog.show();
        }
    }


    @UiThread
    public void showNoticeWebView(Activity _activity) {
        LorreRelLog.v("showNoticeWebView");

        LorreRelUtils.runningOnUiThread();

        if (webViewDialog != null && webViewDialog.isShowing()) {
            LorreRelLog.i("showWebView is Showing");
        } else {
            // The notice page is shown only when isCheckIntroShow allows it and a domain is
            // cached, and it opens at the domain followed by "/notice".
            if (isCheckIntroShow()) {
                String baseurl = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
                if (!TextUtils.isEmpty(baseurl)) {
                    webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(),
                            LorreRelWebViewDialog.TYPE.INTRO, baseurl + "/notice");
                    webViewDialog.show();
                } else {
                    LorreRelLog.w("domain url was wrong. " + baseurl);
                }
            } else {
                LorreRelLog.w("intro ignored");
            }
        }
    }


    @UiThread
    public void showCSWebView(Activity _activity) {
        LorreRelLog.v("showCSWebView");

        LorreRelUtils.runningOnUiThread();

        if (webViewDialog != null && webViewDialog.isShowing()) {
            LorreRelLog.i("showWebView is Showing");
        } else {
            String baseurl = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", "");
            String url;
            if (!TextUtils.isEmpty(baseurl)) {
                // The support page is on port 8080 of the cached domain, with project, store,
                // member id and device=android as query values. getMemberId needs setting from
                // setup.
                url = baseurl + ":8080/cs/question?projectid=" + projectId + "&store=" + store.name().toLowerCase() + "&memberid=" + getMemberId() + "&device=android";

                webViewDialog = new LorreRelWebViewDialog(_activity, projectId, store.name().toLowerCase(),
                        LorreRelWebViewDialog.TYPE.NORMAL, url);
                webViewDialog.show();
            } else {
                LorreRelLog.w("domain url was wrong. " + baseurl);
            }
        }
    }


    /**
     * Compares whole UTC days since the epoch and returns true when the stored day is at least one
     * day earlier. For example, stored 19000 and today 19001 give a diff of 1, so true. The
     * default 0 makes the first run true.
     */
    private boolean isCheckIntroShow() {
        boolean result = false;

        long currentTime = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        long oldTime = LorreRelSharedPref.get(getApplicationContext(), "name_gamepotdevice", "key_intro_check_oneday", 0L);

        long diff = currentTime - oldTime;

        if (diff >= 1) {
            result = true;
        }

        return result;
    }


    /**
     * Registers the builder with a new LorreRelLocalAlarm and returns that alarm's id, which
     * cancelLocalPush takes.
     */
    public int sendLocalPush(LorreRelLocalPushBuilder builder) {
        LorreRelLocalAlarm alarm = new LorreRelLocalAlarm();
        alarm.registerRelativeTime(builder);

        return alarm.getId();
    }

    /**
     * Uses LorreRelLocalReceiver as the receiver class. Use the three-argument form when the alarm
     * was registered for a different receiver.
     */
    public void cancelLocalPush(Activity act, int pendingId) {
        cancelLocalPush(act, pendingId, LorreRelLocalReceiver.class);
    }

    public void cancelLocalPush(Activity act, int pendingId, Class<?> receiver) {
        LorreRelLocalAlarm alarm = new LorreRelLocalAlarm();

        // A new LorreRelLocalAlarm is enough here, because the alarm to cancel is picked by
        // pendingId and receiver.
        alarm.cancel(act, pendingId, receiver);
    }

}
