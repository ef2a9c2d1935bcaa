/*
 * Constants holding custom permission names under the app's package, one String per permission in
 * the nested class.
 */
package com.evnevo.soccerexpressapps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evnevo.soccerexpressapps.permission.C2D_MESSAGE";
        public static final String MMOAUTH_CALLBACK="com.evnevo.soccerexpressapps.permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE="com.evnevo.soccerexpressapps.permission.MM_MESSAGE";
    }
}
