/*
 * Constants shared by the SDK bridge and its activity: request codes, language indices, ad type
 * keys and the fully qualified class names of optional modules. The bridge and the activity pass
 * those class names to Common.isUseLibrary to decide whether a module's calls run.
 */
package io.lorrerel.unity.plugin;

public interface Const
{
    /**
     * Fields declared in an interface are implicitly public, static and final, so these ints are
     * constants even without the final keyword.
     */
    public static int	REQUESTCODE_LOGIN   	= 8602;
    public static int	REQUESTCODE_LINKING     = 3942;
    public static int RC_PERMISSION = 9909;
    
    /**
     * These are the indices SDK.setLanguage switches on; any other index falls back to Korean.
     */
    public static int LOCALE_KOREAN = 0;
	public static int LOCALE_ENGLISH = 1;
	
    /**
     * SDK.addAd matches its argument against these two strings, and any other string is ignored.
     */
    public static final String AD_ADJUST = "AD_ADJUST";
    public static final String AD_FACEBOOK = "AD_FACEBOOK";

    /**
     * Each name is passed to Common.isUseLibrary, so each must match the module's class name
     * exactly.
     */
    public static final String LIB_LORREREL_SIGN_GOOGLE_PLAY = "io.lorrerel.channel.google.playgame.LorreRelGooglePlaygame";
    public static final String LIB_LORREREL_SIGN_GOOGLE = "io.lorrerel.channel.google.signin.LorreRelGoogleSignin";
    public static final String LIB_LORREREL_SIGN_FACEBOOK = "io.lorrerel.channel.facebook.LorreRelFacebook";
    public static final String LIB_LORREREL_SIGN_NAVER = "io.lorrerel.channel.naver.LorreRelNaver";

    public static final String LIB_LORREREL_NAVERCAFE = "io.lorrerel.navercafe.LorreRelNaverCafe";
    public static final String LIB_LORREREL_LOGGER = "io.lorrerel.logger.LorreRelLogger";
    public static final String LIB_LORREREL_AD = "io.lorrerel.ad.LorreRelAd";
    public static final String LIB_LORREREL_AD_IGAW = "io.lorrerel.ad.igaworks.LorreRelAdIgaworks";
    public static final String LIB_LORREREL_AD_ADJUST = "io.lorrerel.ad.adjust.LorreRelAdAdjust";
    public static final String LIB_LORREREL_AD_FACEBOOK = "io.lorrerel.ad.facebook.LorreRelAdFacebook";

    enum loginType
    {
        NONE,               //자동로그인
        GOOGLE,             //구글계정로그인
        GOOGLEPLAY,         //구글플레이게임 계정로그인
        FACEBOOK,           //페이스북 계정로그인
        NAVER,              //네이버로그인
        GUEST,              //게스트로그인
    }

    enum AdType
    {
        ADJUST, //adjust
        FACEBOOK, //facebook
    }

}
