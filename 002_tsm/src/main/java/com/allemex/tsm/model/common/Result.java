package com.allemex.tsm.model.common;

/**
 * <p>TSM의 Result.java</p>
 */
public final class Result {
	/**
	 * Holds only constants, so it is never instantiated.
	 */
	private Result() {
	}

	/** -- 1 byte -- **/
	/** 실패 */
	public static final byte CMS_FAIL = 0;
	/** 성공 */
	public static final byte SUCCESS = 1;
	/** Replication할때 전송되는 장애 데이터 */
	public static final byte SUCCESS_FROM_OTHER_SM = 2;
	/** SQL 에러시 발생 */
	public static final byte SQL_ERROR = 17;
	/** 플랫폼 에러시 발생 */
	public static final byte PLATFORM_ERROR = 18;
	/** 운용상 논리 에러시 발생 */
	public static final byte LOGIC_ERROR = 26;
	/** 존재하지 않는 사용자 */
	public static final byte NOT_EXIST_USER = 68;
	/** 미 로그인 시 */
	public static final byte NOT_LOGINED = 72;
	/** 해당로그  수정,삭제 및 상세조회시 */
	public static final byte CMS_NOT_EXIST_LOG = -95;
	/** -- ushort -- **/
	/** 해당 알람이 연동해제된 경우  */
	public static final int RELEASE_FROM_VAM = 2457;
	/** 기타 장비가 사라진 알람 용 입니다.   */
	public static final int ETC_OFSDEVICE_ALARM = 2456;
	
	/**
	 * 로그인실패 메시지 정의   
	 */
	/** 해당 아이디가 존재하지 않아서 발생한 에러  */
	public static final int ERR_LOGIN_ID = 4096;
	/** 패스워드 오류시 발생한 에러코드 */
	public static final int ERR_LOGIN_PW = 4097;
	/** 동시 로그인 금지 설정시 */
	public static final int ERR_LOGIN_CONFLICT = 4099;
	/** 잠금 사용자 */
	public static final int LOCKED_USER = 4112;
	/** 패스워드 갱신 필요  */
	public static final int PASSWORD_UPDATE = 4113;
	
	/**
	 * Only 0 and 1 have text. Every other code, including SQL_ERROR, yields an empty string, never
	 * null.
	 */
	public static String getResultMessage( byte result ) {
		switch ( result ) {
			// The byte argument is promoted to int to match these int case labels.
			case 0:
				return "fail";
			case 1:
				return "success";
		}
		return "";
	}

	/**
	 * The string forms repeat the numeric literals rather than referring to the constants.
	 * Changing a code means updating both.
	 */
	public static final String S_CMS_FAIL			 				= String.valueOf( 0 );
	public static final String S_SUCCESS 							= String.valueOf( 1 ); 
	public static final String S_SQL_ERROR 			 				= String.valueOf( 17 );
	public static final String S_PLATFORM_ERROR		 				= String.valueOf( 18 );
	public static final String S_NOT_EXIST_USER		 				= String.valueOf( 68 );
	public static final String S_NOT_LOGINED		 				= String.valueOf( 72 );
	public static final String S_RELEASE_FROM_VAM 					= String.valueOf( 2457 );
	public static final String S_ETC_OFSDEVICE_ALARM				= String.valueOf( 2456 );
	/**
	 * Kept signed: "-95", not the unsigned byte reading 161.
	 */
	public static final String S_CMS_NOT_EXIST_LOG 					= String.valueOf( -95 );
	public static final String S_ERR_LOGIN_ID 						= String.valueOf( 4096 );
	public static final String S_ERR_LOGIN_PW 						= String.valueOf( 4097 );
	public static final String S_ERR_LOGIN_CONFLICT 				= String.valueOf( 4099 );
	public static final String S_LOCKED_USER 						= String.valueOf( 4112 );
	public static final String S_PASSWORD_UPDATE 					= String.valueOf( 4113 );
}
