/*
 * Defines three string constants naming registration states: complete, generating and ready.
 */
package com.calmeto.fcm;

/**
 * 구글 FCM 진행하기위한 설정 부분
 **/

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_READY = "registrationReady";
}
