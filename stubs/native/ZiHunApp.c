/*
 * Stand-in for the native game (libZiHunApp.so), which is not in this repository. It implements
 * every native method that the Java side calls, keeps a global reference to each proxy handed in
 * by JNIInit, and prints each call as one line through Java's System.out:
 * <Class>.<method>(<args>), args joined by ", ", null as null, arrays as [a, b].
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct { char text[8192]; size_t used; } Line;

static void put(Line *line, const char *text)
{
    int n = snprintf(line->text + line->used, sizeof line->text - line->used, "%s", text);
    if (n > 0) line->used += (size_t)n;
    if (line->used >= sizeof line->text) line->used = sizeof line->text - 1;
}

static void putString(JNIEnv *env, Line *line, jstring value)
{
    if (value == NULL) { put(line, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    put(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void putArray(JNIEnv *env, Line *line, jobjectArray values)
{
    if (values == NULL) { put(line, "null"); return; }
    jsize count = (*env)->GetArrayLength(env, values);
    put(line, "[");
    for (jsize i = 0; i < count; i++) {
        jstring value = (jstring)(*env)->GetObjectArrayElement(env, values, i);
        if (i > 0) put(line, ", ");
        putString(env, line, value);
        (*env)->DeleteLocalRef(env, value);
    }
    put(line, "]");
}

static void putInt(Line *line, jint value)
{
    char text[16];
    snprintf(text, sizeof text, "%d", (int)value);
    put(line, text);
}

/* Prints the line with System.out.println, looked up on each call so that a redirected out gets it. */
static void emit(JNIEnv *env, Line *line)
{
    put(line, ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line->text);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

#define BEGIN(name) Line line = { "", 0 }; put(&line, name "(")
#define COMMA put(&line, ", ")

/* Each proxy class keeps its newest instance, as the game holds it to call back into Java. */
#define INIT(package, cls) \
    static jobject cls##Proxy; \
    JNIEXPORT void JNICALL Java_com_talrevex_##package##_##cls##_JNIInit(JNIEnv *env, jobject self) \
    { \
        if (cls##Proxy != NULL) (*env)->DeleteGlobalRef(env, cls##Proxy); \
        cls##Proxy = (*env)->NewGlobalRef(env, self); \
        BEGIN(#cls ".JNIInit"); \
        emit(env, &line); \
    }

INIT(zihunapp, AdMob)
INIT(zihunapp, AppNotifProxy)
INIT(common, EmailSenderProxy)
INIT(common, FBFriendFetcherProxy)
INIT(common, HTTPRequestProxy)
INIT(common, IAPManagerProxy)
INIT(common, InternetStateProxy)
INIT(common, ShapeFontAndroid)
INIT(common, SoftKeyboardProxy)
INIT(common, WebViewDialogProxy)

JNIEXPORT void JNICALL Java_com_talrevex_zihunapp_ZiHunApp_JNISetLocale(JNIEnv *env, jobject self, jstring language, jstring country)
{
    BEGIN("ZiHunApp.JNISetLocale");
    putString(env, &line, language); COMMA; putString(env, &line, country);
    emit(env, &line);
}

/* SoftKeyboardProxy */

JNIEXPORT void JNICALL Java_com_talrevex_common_SoftKeyboardProxy_JNIonTextErase(JNIEnv *env, jobject self, jstring text)
{
    BEGIN("SoftKeyboardProxy.JNIonTextErase");
    putString(env, &line, text);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_SoftKeyboardProxy_JNIonInputText(JNIEnv *env, jobject self, jstring text)
{
    BEGIN("SoftKeyboardProxy.JNIonInputText");
    putString(env, &line, text);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_SoftKeyboardProxy_JNIonDeleteBackward(JNIEnv *env, jobject self, jint times)
{
    BEGIN("SoftKeyboardProxy.JNIonDeleteBackward");
    putInt(&line, times);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_SoftKeyboardProxy_JNIonKeyboardShow(JNIEnv *env, jobject self, jint w, jint h)
{
    BEGIN("SoftKeyboardProxy.JNIonKeyboardShow");
    putInt(&line, w); COMMA; putInt(&line, h);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_SoftKeyboardProxy_JNIonKeyboardHide(JNIEnv *env, jobject self)
{
    BEGIN("SoftKeyboardProxy.JNIonKeyboardHide");
    emit(env, &line);
}

/* FBFriendFetcherProxy */

JNIEXPORT void JNICALL Java_com_talrevex_common_FBFriendFetcherProxy_JNIonStoryPosted(JNIEnv *env, jobject self, jboolean succ)
{
    BEGIN("FBFriendFetcherProxy.JNIonStoryPosted");
    put(&line, succ ? "true" : "false");
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_FBFriendFetcherProxy_JNIonMeUpdate(JNIEnv *env, jobject self,
    jstring id, jstring name, jstring email, jstring picture, jstring birthday, jstring gender)
{
    BEGIN("FBFriendFetcherProxy.JNIonMeUpdate");
    putString(env, &line, id); COMMA; putString(env, &line, name); COMMA;
    putString(env, &line, email); COMMA; putString(env, &line, picture); COMMA;
    putString(env, &line, birthday); COMMA; putString(env, &line, gender);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_FBFriendFetcherProxy_JNIonFriendsUpdate(JNIEnv *env, jobject self,
    jobjectArray ids, jobjectArray names, jobjectArray pictureUrls, jobjectArray birthdays, jobjectArray genders)
{
    BEGIN("FBFriendFetcherProxy.JNIonFriendsUpdate");
    putArray(env, &line, ids); COMMA; putArray(env, &line, names); COMMA;
    putArray(env, &line, pictureUrls); COMMA; putArray(env, &line, birthdays); COMMA;
    putArray(env, &line, genders);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_FBFriendFetcherProxy_JNIonLogin(JNIEnv *env, jobject self, jstring accessToken)
{
    BEGIN("FBFriendFetcherProxy.JNIonLogin");
    putString(env, &line, accessToken);
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_FBFriendFetcherProxy_JNIonLogout(JNIEnv *env, jobject self)
{
    BEGIN("FBFriendFetcherProxy.JNIonLogout");
    emit(env, &line);
}

JNIEXPORT void JNICALL Java_com_talrevex_common_FBFriendFetcherProxy_JNIonRequestSent(JNIEnv *env, jobject self, jobjectArray recipients)
{
    BEGIN("FBFriendFetcherProxy.JNIonRequestSent");
    putArray(env, &line, recipients);
    emit(env, &line);
}
