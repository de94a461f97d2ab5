package io.lorrerel.channel;

/**
 * 채널 에러 코드
 */
public class LorreRelChannelError {
    /**
     * Channel error codes sit in the 2000 range. 2005 and 2006 are used for unlinking, while
     * LorreRelChannel passes 1, 3001 and 4001 as literals.
     */
    public static final int CODE_AUTH_CHANNEL_IS_NOT_LOGIN = 2000;               // 채널 접속 상태가 아닐때
    public static final int CODE_AUTH_CHANNEL_IS_NOT_SETTING = 2001;             // 채널 접속을 위한 설정이 되어 있지 않을때
    public static final int CODE_AUTH_CHANNEL_LOGOUT_FAIL = 2002;                // 채널 로그 아웃 실패
    public static final int CODE_AUTH_CHANNEL_UNKNOWN_ERROR = 2003;              // 알 수 없는 채널 에러
    public static final int CODE_AUTH_LINKING_ONLY_GUEST = 2004;                 // guest만 연동이 가능할때
    public static final int CODE_AUTH_UNLINKING_ONLY_SOCIAL = 2005;             // guest는 연동취소가 안된다
    public static final int CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE = 2006;      // 연동되어 있지 않은 채널
    public static final int CODE_AUTH_ACHEIVEMENT_ERROR = 2010;             // gpg 업적(achievement) 로딩 에러
}
